import javax.microedition.lcdui.Graphics;

/**
 * The defaults do nothing, and -1 means no selection or kind.
 */
public abstract class Element {
	
	public int getLevelX() {return 0;}
	public void update(int pressedKeys, int heldKeys){}
	public void paint(Graphics g){}
	public int getSelection() {
		return -1;
	}
	public int getKind() {return -1;}
	public AnimatedSprite getSprite() {return null;}
	public void hit(int damage) {}
}
