/*
 * Stands in for the Nokia UI API of the phone (com.nokia.mid.ui), which no registry serves: draws
 * through the host's MIDP 2.0 Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

	/** MIDP transforms by clockwise quarter turns, unmirrored then mirrored first. */
	private static final int[] transforms = { Sprite.TRANS_NONE, Sprite.TRANS_ROT90,
		Sprite.TRANS_ROT180, Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90,
		Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270 };

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				int clockwise = (360 - (manipulation & ~0x6000)) % 360;
				boolean mirror = false;
				// A flip after a rotation equals the mirror first and the opposite rotation.
				if ((manipulation & 0x2000) != 0) {
					mirror = !mirror;
					clockwise = (360 - clockwise) % 360;
				}
				// A vertical flip is a horizontal one turned by 180 degrees.
				if ((manipulation & 0x4000) != 0) {
					mirror = !mirror;
					clockwise = (540 - clockwise) % 360;
				}
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
						transforms[clockwise / 90 + (mirror ? 4 : 0)], x, y, anchor);
			}
		};
	}
}
