/*
 * Stands in for the Nokia UI API of the phone (com.nokia.mid.ui), which no registry serves: a
 * full-screen Canvas on the host's MIDP 2.0.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	/** The key codes that the host delivers for its left and right soft buttons. */
	public static final int KEY_SOFTKEY1 = -6;
	public static final int KEY_SOFTKEY2 = -7;

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
