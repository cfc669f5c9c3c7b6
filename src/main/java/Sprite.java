/*
 * Drawable element that is either a fixed image at one position or an AnimatedSprite stepped
 * through a frame sequence on a fixed time step. getKind gives -1 for the image form and the
 * caller's value for the animated form.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Element {
	private int x,y;

	private Image image;
	private AnimatedSprite animation = null;
	private int frameDelay, kind;
	/**
	 * Time gathered toward the next frame step, with the remainder carried over. Example: with
	 * frameDelay 250 the frame steps on the third update, leaving 50, then on the fifth, leaving
	 * 0.
	 */
	private int elapsed;
	
	public Sprite(String resource, int x, int y) {
		image = Resources.loadImage(resource);
		kind = -1;
		this.x = x;
		this.y = y;
	}
	
	public Sprite(String definition, int x, int y, int frameDelay, int[] seq, int kind) {
		this.x = x;
		this.y = y;
		animation = new AnimatedSprite(definition);
		animation.setFrames(seq);
		this.frameDelay = frameDelay;
		// The static-image constructor stores -1.
		this.kind = kind;
		animation.setAnchor(0,0);
		animation.setPosition(x, y);
	}

	public void paint(Graphics g) {
		if (animation == null) {
			g.drawImage(image,x,y,Graphics.LEFT | Graphics.TOP);
		} else {
			animation.draw(g);
		}
	}
	
	public void update(int pressedKeys, int heldKeys) {
		if (animation != null) {
			// Time advances a fixed 100 per update. At most one frame is stepped per update, even
			// when frameDelay is below 100.
			elapsed+=100;
			if (elapsed >= frameDelay) {
				animation.nextFrame();
				elapsed -= frameDelay;
			}
		}
	}
	
	public int getKind() {
		return kind;
	}

	/**
	 * Returns null for the fixed-image form.
	 */
	public AnimatedSprite getSprite() {
		return animation;
	}

}
