import javax.microedition.lcdui.Graphics;

/**
 * The defaults do nothing, and -1 means no selection or length.
 */
public abstract class Element {
	
	public int getFocus() {return 0;}
	public void update(int pressedKeys, int interval){}
	public void paint(Graphics g){}
	public int getSelection() {
		return -1;
	}
	public int getLength() {return -1;}
	public AnimatedSprite getSubItem() {return null;};
	public void handleKey(int keyCode) {}
}
