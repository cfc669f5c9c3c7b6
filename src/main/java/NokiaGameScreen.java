/*
 * Full-screen canvas that hands painting and raw key events to the game handler. It keeps two bit
 * masks: keys now held, and keys newly pressed since the last consumePressedKeys call. Game
 * actions use bit 1 << action, number keys 0 to 9 use bits 16 to 25, and the two soft keys use
 * bits 29 and 30. A press sets its pressed bit only when the key was not already held, so
 * auto-repeat does not count as a new press.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class NokiaGameScreen extends FullCanvas implements CanvasInfo {
	
	private Screen renderer;

	public NokiaGameScreen() {				
		renderer = GameLoop.getGameHandler();
	}

	protected void paint(Graphics g) {
		renderer.paint(g);
	}

	protected void showNotify() {
	}
	protected void hideNotify() {
		// Clearing both masks on hide stops keys released while the canvas was hidden from staying
		// held.
		pressedKeys = 0;
		heldKeys = 0;
	}

	private int heldKeys = 0;
	private int pressedKeys = 0;
	
	protected void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);
		if (keyCode == FullCanvas.KEY_SOFTKEY1 || keyCode == FullCanvas.KEY_SOFTKEY2) {
			int mask = keyCode == FullCanvas.KEY_SOFTKEY1?0x20000000:0x40000000;
			pressedKeys |= mask & ~heldKeys;
			heldKeys |= mask;
		}
		if (gameAction != 0) {
			pressedKeys |= (1 << gameAction) & ~heldKeys;
			heldKeys |= (1 << gameAction);
		}
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			// Example: KEY_NUM5 is 53, so 53 - 48 + 16 sets bit 21.
			pressedKeys |= (1 << (keyCode-Canvas.KEY_NUM0+16)) & ~heldKeys;
			heldKeys |= (1 << (keyCode-Canvas.KEY_NUM0+16));
		}
		renderer.keyPressed(keyCode, gameAction);
	}

	protected void keyReleased(int keyCode) {
		int gameAction = getGameAction(keyCode);
		if (gameAction != 0) {
			heldKeys &= ~(1 << gameAction);
		}
		if (keyCode == FullCanvas.KEY_SOFTKEY1 || keyCode == FullCanvas.KEY_SOFTKEY2) {
			int mask = keyCode == FullCanvas.KEY_SOFTKEY1?0x20000000:0x40000000;
			heldKeys &= ~mask;
		}
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			heldKeys &= ~(1 << (keyCode-Canvas.KEY_NUM0+16));
		}
	}

	public int getHeldKeys() {
		return heldKeys;
	}
	public int consumePressedKeys() {
		int k = pressedKeys;
		// Release never touches pressedKeys, so a tap that ends before the next poll is still
		// reported once here.
		pressedKeys &= ~k;
		return k;
	}
}
