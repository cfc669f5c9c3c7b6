import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Receives its display, key presses (key code and game action) and paint calls.
 */
interface Screen {
    void show(Displayable d);
    void keyPressed(int keyCode, int gameAction);
    void paint(Graphics g);
}
