import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Receives its display, pointer presses at (xIn, yIn) and paint calls.
 */
interface Screen {
    void show(Displayable d);
    void onPointer(int xIn, int yIn);
    void paint(Graphics g);
}
