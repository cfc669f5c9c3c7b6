/*
 * Draws rotated or flipped images with DirectGraphics. A transform value sets a quarter turn in
 * bits 8 and 9, and its bits 13 and 14 pass through unchanged as flip flags.
 */
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NokiaTools extends Resources {
	
	private static int[] rotationTable = { 0, 90, 180, 270 };

    public void drawRotated(Graphics gInput, Image imgSource, int x, int y, int anchor, int transform) {
        // The quarter-turn index selects from a four-entry table, so only 0 to 3 are valid;
        // transform 0x2100 draws the image flipped and turned 90 degrees.
        DirectUtils.getDirectGraphics(gInput).drawImage(imgSource, x, y, anchor, (transform & 0x6000) | rotationTable[(transform & 0x0f00) >> 8]);
    }

    public Image transformImage(Image imgSource, int x, int y, int width, int height, int transform) {
        Image imgDest;
        // Odd quarter turns (90 or 270 degrees) swap the destination's width and height.
        if ((transform & 0x100) != 0) {
            imgDest = Image.createImage(height, width);
        }
        else {
            imgDest = Image.createImage(width, height);
        }

        // Drawing at -x,-y places the requested region at the origin, and createImage(Image) then
        // returns an immutable image.
        drawRotated(imgDest.getGraphics(), imgSource, -x, -y, Graphics.LEFT | Graphics.TOP, transform);
        return Image.createImage(imgDest);
    }

}
