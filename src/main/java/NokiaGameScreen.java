import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class NokiaGameScreen extends FullCanvas implements CanvasInfo {
	
	private Screen renderer;

	public NokiaGameScreen() {				
		renderer = GameLoop.getGameHandler();;
	}

	protected void paint(Graphics g) {
		renderer.paint(g);
	}

	protected void showNotify() {
	}
	/**
	 * Clearing on hide keeps keys released while hidden from staying held.
	 */
	protected void hideNotify() {
		pressedKeys = 0;
		heldKeys = 0;
	}

	private int heldKeys = 0;
	private int pressedKeys = 0;
	
	/**
	 * Bit layout: game action n uses bit n, number keys 0-9 use bits 16-25, and the soft keys use
	 * bits 29 and 30. A pressed bit is set only when the key was not already held, so repeats do
	 * not retrigger.
	 */
	protected void keyPressed(int i) {
		int key = getGameAction(i);
		if (i == FullCanvas.KEY_SOFTKEY1 || i == FullCanvas.KEY_SOFTKEY2) {
			int mask = i == FullCanvas.KEY_SOFTKEY1?0x20000000:0x40000000;
			pressedKeys |= mask & ~heldKeys;
			heldKeys |= mask;
		}
		if (key != 0) {
			pressedKeys |= (1 << key) & ~heldKeys;
			heldKeys |= (1 << key);
		}
		if (i >= Canvas.KEY_NUM0 && i <= Canvas.KEY_NUM9) {
			pressedKeys |= (1 << (i-Canvas.KEY_NUM0+16)) & ~heldKeys;
			heldKeys |= (1 << (i-Canvas.KEY_NUM0+16));
		}
		renderer.onPointer(i, key);
	}

	protected void keyReleased(int i) {
		int key = getGameAction(i);
		if (key != 0) {
			heldKeys &= ~(1 << key);
		}
		if (i == FullCanvas.KEY_SOFTKEY1 || i == FullCanvas.KEY_SOFTKEY2) {
			int mask = i == FullCanvas.KEY_SOFTKEY1?0x20000000:0x40000000;
			heldKeys &= ~mask;
		}
		if (i >= Canvas.KEY_NUM0 && i <= Canvas.KEY_NUM9) {
			heldKeys &= ~(1 << (i-Canvas.KEY_NUM0+16));
		}
	}

	public int getHeldKeys() {
		return heldKeys;
	}
	/**
	 * Returns the pending presses and clears them, so each press is reported once.
	 */
	public int consumePressedKeys() {
		int k = pressedKeys;
		pressedKeys &= ~k;
		return k;
	}
}
