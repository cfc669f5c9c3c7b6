/*
 * Stands in for the Nokia UI API of the phone (com.nokia.mid.ui), which no registry serves.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

	/**
	 * Draws img with the manipulation applied: 90, 180 or 270 rotate counter-clockwise, then 0x2000
	 * flips horizontally and 0x4000 vertically.
	 */
	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
