/*
 * MIDlet entry point that also serves as the game handler. It registers itself with GameLoop and
 * builds an effects object and a canvas. On first start it creates the GameLoop, shows the canvas
 * and starts the loop's thread. After that it forwards pause, destroy, key and paint calls to the
 * loop and switches displayables on request.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Periode1 extends MIDlet implements Screen {

	private GameLoop game = null;

	private Canvas gameCanvas;
	
	private GameEffects effects;

	public Periode1() {
		super();
		// This registration must come before the canvas is built, because NokiaGameScreen's
		// constructor reads the handler.
		GameLoop.setGameHandler(this);
		
		effects = (GameEffects) Resources.createFirstAvailable(effectClassNames);

		gameCanvas = (Canvas) Resources.createFirstAvailable(screenClassNames);

		// results are not used
		SettingsStore.isSoundOn();
		SettingsStore.isMusicOn();
		HighScores.getScore(0);
	}

	protected void startApp() throws MIDletStateChangeException {
		// A null current displayable marks the first start; on a resume the existing loop is kept
		// and only the canvas is shown again.
		if (Display.getDisplay(this).getCurrent() == null) {
			game = new GameLoop(this, gameCanvas, effects);
			Display.getDisplay(this).setCurrent(gameCanvas);
			game.startThread();
		} else {
			Display.getDisplay(this).setCurrent(gameCanvas);
		}
	}

	protected void pauseApp() {
		if (game != null) game.pauseGame();
	}

	protected void destroyApp(boolean unconditional) {
		if (game != null) game.reset();
	}

	public void show(Displayable d) {
		Display.getDisplay(this).setCurrent(d);

	}

	public void keyPressed(int keyCode, int gameAction) {
		// Key and paint calls that arrive before startApp creates the loop are ignored.
		if (game != null) game.keyPressed(keyCode, gameAction);
	}
	
	public void quit() {
		// notifyDestroyed does not call destroyApp itself, so the loop is reset here first.
		this.destroyApp(false);
		notifyDestroyed();
	}

	public void paint(Graphics g) {
		if (game != null) game.paint(g);
	}
	
	/**
	 * Every effects name must be a GameEffects subclass, and every screen name a Canvas, to pass
	 * the casts in the constructor; each list is handed over in this order.
	 */
	private static final String[] effectClassNames = { "MotoGameEffects", "MMAPIGameEffects",
		"NokiaGameEffects", "VsclGameEffects", "GameEffects" };
	private static final String[] screenClassNames = 
		{ "MIDP20GameScreen", "NokiaGameScreen", "GameScreen" };

}
