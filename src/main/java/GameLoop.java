/*
 * Runs the game as one frame loop on its own thread, roughly every 100 ms. Each frame it moves the
 * state machine along, reads keys into the active menu or into the player and scene objects, and
 * repaints the canvas. An int state stores where the game is. Negative values mark loading, splash
 * and idle screens, 0 marks play, small positive values are results reported by objects, and
 * 0x1xxx values are menu and level commands that updateState turns into screens. The scene,
 * player, level and object list are static, so other classes reach them through the static
 * accessors. Removals are queued and applied between update passes.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

class GameLoop implements Runnable
{
	private static Periode1 app = null;
	private static Screen gameHandler;	
	private static Canvas canvas = null;
	private static GameEffects soundPlayer = null;

	/**
	 * The loop runs only while this field points at the running thread, so setting it to null or
	 * replacing it stops the old loop after its current frame.
	 */
	private volatile Thread thread = null;
	private volatile int sleepTime = 0;
	private volatile boolean paused = false;
	private volatile boolean wasShown = false;
	/**
	 * Starts at -3 (load), then -2 (splash), -1 (a screen or menu waiting for input) and 0
	 * (playing). Objects raise it through getSelection, and updateState lowers it again.
	 */
	private volatile int state;
	/**
	 * Counts up by 100 per frame on timed screens. keyPressed can jump it to 1000000, and it is
	 * reset whenever a selection between 1 and 0xFFF is reported.
	 */
	private volatile int idleTicks = 0;
	/**
	 * Set by startLevel to 1 to 4, and read when a level ends to pick the next briefing and to
	 * store the best reached level.
	 */
	private volatile int levelIndex;

	private static int MAX_OBJECTS = 128;
	private static Element[] objects;
	private static Element[] pendingRemovals;
	private static Element player;

	private static TileMap level;
	private static int objectCount;
	private static int pendingRemoveCount;

	public static int bonus = 0;

	public static int score = 0;
	private volatile Element menu = null;


	private final int STATE_LEVEL_MENU = 0x1000;
	private final int STATE_HIGHSCORE = 0x1001;
	private final int STATE_SOUND_TOGGLE = 0x1002;
	private final int STATE_MUSIC_TOGGLE = 0x1013;
	private final int STATE_HELP = 0x1003;
	private final int STATE_ABOUT = 0x1004;
	private final int STATE_EXIT = 0x1005;


	/**
	 * Has the same value as STATE_MISSION_1, so the switch in updateState handles both as a
	 * briefing.
	 */
	private final int STATE_PAUSE_MENU = 0x1100;
	private final int STATE_MISSION_1 = 0x1100;
	private final int STATE_MISSION_2 = 0x1101;
	private final int STATE_MISSION_3 = 0x1102;
	private final int STATE_MISSION_4 = 0x1103;
	private final int STATE_WIN = 0x1104;


	private final int STATE_LEVEL_1 = 0x1300;
	private final int STATE_BOSS_LEVEL_1_START = 0x1300;
	private final int STATE_LEVEL_2 = 0x1301;
	private final int STATE_LEVEL_3 = 0x1302;
	private final int STATE_LEVEL_4 = 0x1303;
	/**
	 * Shares 0x1200 with STATE_LEVEL_SETUP_ALT. The switch names only STATE_RESUME_LEVEL, which is
	 * what the in-game menu returns to close itself.
	 */
	private final int STATE_RESUME_LEVEL = 0x1200;
	private final int STATE_LEVEL_SETUP_ALT = 0x1200;
	private final int STATE_QUIT_LEVEL = 0x1201;
	private final int STATE_MAIN_MENU = 0x1280;
	private final int STATE_GAME_OVER_ALT = 0x1281;

	private Image loadingImage;
	private int loadProgress = 0;
	private final int spare = 0;
	private final int splashY = 168;
	private final int logoX = 40;
	private final int logoY = 70;
	private final int barY = 128;
	private final int barX = 47;
	private final int barWidth = 82;
	private final int barHeight = 2;
	private final int hudX = 73;
	private final int hudY = 55;

	/**
	 * The fields set here are static, so creating a second instance replaces the canvas, app and
	 * sound player seen by every caller.
	 */
	public GameLoop(Periode1 app, Canvas canvas, GameEffects soundPlayer)
	{
		this.app = app;
		this.canvas = canvas;
		this.soundPlayer = soundPlayer;

		this.idleTicks = 0;
		this.menu = null;

		this.objects = new Element[MAX_OBJECTS];
		this.pendingRemovals = new Element[MAX_OBJECTS];

		this.objectCount = 0;
		this.pendingRemoveCount = 0;

		this.idleTicks = 0;
		// The first loop frame sees -3 and loads the graphics before anything is drawn.
		this.state = -3;
	}

	public void run()
	{
		Thread currentThread = Thread.currentThread();

		try
		{
			// A reset or a new startThread call changes thread, which ends this loop.
			while (currentThread == thread)
			{
				long startTime = System.currentTimeMillis();
					
				if (state == -3)
				{
					clearObjects();

					// The loader image is set only while the bundle loads, and paint draws the
					// progress bar only while it is not null.
					loadingImage = Resources.loadImage("/loader.png");
					Resources.loadImageBundle("/gfx.set", this);
					loadingImage = null;

					GameLoop.addObject( new Sprite("/splash.png", 0, 0) );
					GameLoop.addObject( new Sprite("/spl2.png", 0, splashY) );

					GameLoop.soundPlayer.play(GameEffects.SOUND_JINGLE);
					// With state -2 the splash waits on the idle timer, and updateState then opens
					// the main menu because no menu exists and state is below 1.
					state = -2;
				}

				if (!paused)
				{
					if (state != 0 && state != -1)
					{
						// states below the menu range (except 1, 3 and 4) only advance after an idle timeout
						if (state >= STATE_LEVEL_MENU || state == 4 || state == 1 || state == 3)
							updateState();
						else
						{
							// With 100 ms frames, 5000 ticks is about 50 frames, so timed screens
							// such as the title hold for about five seconds. keyPressed can push
							// the counter past the limit.
							if (idleTicks >= 5000) 
								updateState();
							else
								idleTicks += 100;
						}
					}
				}

				processInput();

				if (canvas.isShown())
				{
					canvas.repaint();
					canvas.serviceRepaints();

					// Display was lost and has now returned on a menu screen, so the game resumes
					// at once. During play (state 0) it stays paused until keyPressed resumes it.
					if (paused && state == -1)
						resumeGame();
				}

				// Keeps a 100 ms frame. A frame that took 30 ms sleeps 70 ms, while anything that
				// leaves 6 ms or less only yields.
				sleepTime = (int)(100 - (System.currentTimeMillis() - startTime));

				if (sleepTime > 6)
					Resources.sleep(sleepTime);
				else
					Thread.yield();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Reads keys once per frame and turns what the menu, player and objects report into the next
	 * state. Selections are read only after every update has run.
	 */
	public void processInput()
	{
		// On timed screens with no menu, keys are left for keyPressed, which only shortens the
		// idle wait.
		if (paused || (state != -1 && state != 0 && menu == null))
			return;

		if (canvas.isShown())
		{
			// Pressed keys are consumed here, so each press reaches the scene in exactly one
			// frame. Held keys are only read.
			int pressedKeys = ((CanvasInfo)canvas).consumePressedKeys();
			int heldKeys = ((CanvasInfo)canvas).getHeldKeys();

			// Only a canvas that has been shown at least once can pause the game when it is hidden
			// again.
			wasShown = true;

			if (level != null)
				level.updateStars();

			if (menu != null)
				menu.update(pressedKeys, heldKeys);
			else
				if ((pressedKeys & 0x60000000) != 0)
				{
					// Without a menu, a soft key press (bits 0x60000000) opens the menu instead
					// of updating the scene this frame.
					showMainMenu();
					return;
				}

			synchronized (this)
			{
				// When the in-game menu is open, state is 0 instead of -1, so the player and
				// objects stay frozen and only the menu moves.
				if (menu == null || state == -1)
				{
					if (player != null)
						player.update(pressedKeys, heldKeys);

					// Objects whose level x lies 225 or more past the scroll position are neither
					// updated nor asked for a selection. At scroll 100 the bound is 325.
					int bound = getLevelScrollX() + 225;

					for (int i = 0; i < objectCount; i++)
						if (objects[i].getLevelX() < bound)
							objects[i].update(pressedKeys, heldKeys);
				}

				// Objects may have queued their own removal during update, and they are dropped
				// before being asked for a selection.
				removePendingObjects();

				if (menu != null)
					state = menu.getSelection();
				else
				{
					// With no menu, the highest value reported by the player or any visible object
					// wins. For example, an object reporting 1 over the player's 0 ends the level.
					if (player != null)
						state = player.getSelection();

					int bound = getLevelScrollX() + 225;

					for (int i = 0; i < objectCount; i++)
						if (objects[i].getLevelX() < bound)
							state = Math.max(state, objects[i].getSelection());
				}

				removePendingObjects();
			}

			// Any gameplay result such as 1 or 4 restarts the idle timer, so the result screen
			// gets its full wait.
			if (state > 0 && state < STATE_LEVEL_MENU)
				idleTicks = 0;
		}
		else
		{
			if (wasShown)
				pauseGame();
		}
	}

	/**
	 * Turns the current state into the screen it names. Most branches rebuild the object list from
	 * scratch and then set state to -1 so the new screen waits for input.
	 */
	private void updateState()
	{
		final int textX = 19;
		final int textY = 40;
		final int textWidth = 138;
		final int textHeight = 100;
		final int levelMarkerX = 29;
		final int levelMarkerY = 50;
		final int levelBarX = 26;
		final int levelBarY = 46;
		final int levelRowSpacing = 19;
		final int levelTitleX = 60;
		final int levelTitleY = 51;
		final int levelIconX = 134;
		final int levelIconY = 53;
		final int scoreColumnX[] = new int[] {10, 18, 137};
		final int victoryX = 68;
		final int victoryY = 60;
		final int victoryHeight = 80;
		final int messageWidth = 90;
		final int briefingHeight = 100;
		final int arrowLeftX = 4;
		final int arrowRightX = 172;
		final int arrowY = 162;
		final int loadingX = 16;
		final int loadingY = 110;
		final int loadingWidth = 145;
		final int loadingHeight = 24;
		final int loadingColumnX[] = new int[] {72};
		final int panelX = 13;
		final int panelY = 18;
		final int lordX = 110;
		final int lordY = 35;
		final int winX = 16;
		final int winY = 59;

		// Timed screens below state 1 with no menu, such as the splash, lead to the main menu.
		if (menu == null && state < 1)
			showMainMenu();
		else
		{
			int passables[] = new int[0];
			int hazards[] = new int[] {0};

			// Every non-game screen needs a starfield behind it, so one is built whenever no level
			// exists.
			if (level == null)
			{
				level = new TileMap("/space", "/level_0.map", false, "s", 24, 0, 0, 176, 168,
							 passables, hazards, null, null);

				level.initStars(30, 1);
			}

			switch (state)
			{
				// Reached when a level reports 1. Everything is dropped and the briefing for
				// levelIndex opens. After level 1 this is 0x1101, mission 2, and after level 4 it
				// is 0x1104, STATE_WIN.
				case 1:
					clearObjects();
					removePendingObjects();
					Runtime.getRuntime().gc();
					menu = null;
					player = null;
					level = null;

					// Stores the best level reached, only for levels 1 to 3. Finishing level 2
					// stores 2, which unlocks three rows in the level menu.
					if (levelIndex < 4 && levelIndex > HighScores.getLevel())
						HighScores.setLevel(levelIndex);

					state = STATE_MISSION_1 | levelIndex;
				break;

				// Game over. The entry dialog opens only when the score beats the fifth-place
				// score, and the inner break leaves just the slot search.
				case 4:
					if (score > HighScores.getScore(4))
					{
						for (int i = 0; i < 5; i++)
						{
							// The first slot whose score is lower becomes the new rank, so a score
							// between second and third place goes to index 2.
							if (score > HighScores.getScore(i))
							{
								NameInputForm nameEntry = new NameInputForm(canvas, i, score, this);
								score = 0;
								state = 0;
								// The loop pauses while the name form is displayed instead of the
								// canvas.
								pauseGame();
								player = null;
								level = null;
								clearObjects();
								removePendingObjects();
								gameHandler.show(nameEntry);
								break;
							}
						}
						break;
					}

					score = 0;
					player = null;
					level = null;
					clearObjects();
					removePendingObjects();
					state = -1;
					showMainMenu();
				break;

				case STATE_LEVEL_MENU:
				{
					clearObjects();
					score = 0;

					// A stored best of 0 gives one playable row, and rows at or beyond this count
					// get the greyed images.
					int availableLevels = HighScores.getLevel() + 1;

					for (int i = 0; i < 4; i++)
						GameLoop.addObject( new Sprite(i < availableLevels ? "/mbar.png" : "/mbarout.png", levelBarX, levelBarY + i * levelRowSpacing) );

					menu = new OptionMenu("/mbaron.png", levelMarkerX, levelMarkerY, levelRowSpacing, 4, availableLevels,
										  STATE_MISSION_1, STATE_MAIN_MENU, -1, 0, 0, 0, -1, null);

					GameLoop.addObject( menu);
					GameLoop.addObject( new Sprite("/levelmenu.png", levelTitleX, levelTitleY) );

					for (int i = 0; i < 4; i++)
						GameLoop.addObject( new Sprite(i < availableLevels ? "/an.png" : "/aus.png", levelIconX, levelIconY + i * levelRowSpacing) );

					GameLoop.addObject( new Sprite("/spl2.png", 0, splashY) );
				}
				break;

				case STATE_HIGHSCORE:
				{
					clearObjects();
					menu = null;

					// Columns are rank, name and score, five rows each, laid out by scoreColumnX
					// and alignTypes.
					String highScoreData[][] = new String[3][5];
					int alignTypes[] = new int[] {8, 4, 8};

					for (int i = 0; i < 5; i++)
					{
						highScoreData[0][i] = (i + 1) + ".";
						highScoreData[1][i] = HighScores.getName(i);
						highScoreData[2][i] = String.valueOf(HighScores.getScore(i));
					}

					GameLoop.addObject( new Sprite("/screen.png", panelX, panelY) );
					GameLoop.addObject( new PagedText(highScoreData, textX, textY, textWidth, textHeight, scoreColumnX, alignTypes, 0xffffff, STATE_MAIN_MENU, 0, true));
					GameLoop.addObject( new Sprite("/spl2.png", 0, splashY) );
					state = -1;

				}
				break;

				case STATE_HELP:
				{
					clearObjects();
					menu = null;

					GameLoop.addObject( new Sprite("/screen.png", panelX, panelY) );
					GameLoop.addObject( new PagedText(Texts.storyText, textX, textY, textWidth, textHeight, 1, 0xffffff, STATE_MAIN_MENU, true));
					GameLoop.addObject( new Sprite("/spl2.png", 0, splashY) );
					state = -1;
				}
				break;

				case STATE_ABOUT:
				{
					clearObjects();
					menu = null;

					// Requires gameHandler to be the MIDlet instance, because the version comes
					// from its application properties.
					String version = Texts.versionText + " " + ((MIDlet) gameHandler).getAppProperty("MIDlet-Version");
					String aboutText = Texts.introTitle + version + "\n\n" + Texts.creditsText;

					GameLoop.addObject( new Sprite("/screen.png", panelX, panelY) );
					GameLoop.addObject( new PagedText(aboutText, textX, textY, textWidth, textHeight, 4, 0xffffff, STATE_MAIN_MENU, true));
					GameLoop.addObject( new Sprite("/spl2.png", 0, splashY) );
					state = -1;
				}
				break;

				case STATE_EXIT:
					clearObjects();
					menu = null;
					app.quit();
				break;


				case STATE_SOUND_TOGGLE:
					menu = null;
					// The menu is rebuilt afterwards so the sound icon sprite matches the new
					// setting.
					SettingsStore.setSoundOn(!SettingsStore.isSoundOn());
					state = -1;
					showMainMenu();
				break;

				case STATE_MUSIC_TOGGLE:
					menu = null;
					SettingsStore.setMusicOn(!SettingsStore.isMusicOn());
					state = -1;
					showMainMenu();
				break;

				case STATE_MISSION_1:
				case STATE_MISSION_2:
				case STATE_MISSION_3:
				case STATE_MISSION_4:
				case STATE_WIN:
				{
					clearObjects();
					menu = null;

					GameLoop.addObject( new Sprite("/screen.png", panelX, panelY) );

					String messageText;
					int targetState;

					// The victory text's menu leads to state 4, so finishing the game passes
					// through the high-score check.
					if (state == STATE_WIN)
					{
						messageText = Texts.victoryText;
						targetState = 4;
						GameLoop.addObject(new Sprite("/win.png", winX, winY));
					}
					else
					{
						// The low nibble picks the quote, so mission 1 (0x1100) uses index 0.
						messageText = Texts.messageFromLordText + Texts.enemyQuotes[state & 0xf];
						// Keeps the low nibble, so 0x1102 leads to 0x1302, which is
						// STATE_LEVEL_3.
						targetState = STATE_LEVEL_1 | (state & 0xf);
						GameLoop.addObject(new Sprite("/lordmaul.png", lordX, lordY));
					}

					Element texts[][] = new Element[1][1];

					texts[0][0] = new PagedText(messageText, state == STATE_WIN ? victoryX : textX, state == STATE_WIN ? victoryY : textY,

												messageWidth, state == STATE_WIN ? victoryHeight : briefingHeight,
												1, 0xffffff, 0, true);

					// A one-item menu holds the text, and its choices lead either to the level or
					// to state 4.
					menu = new OptionMenu("/an.png", 0, -100, 0, 1, 1, targetState, 4, targetState,
										  0, arrowLeftX, arrowRightX, arrowY, texts);

					GameLoop.addObject( menu);
					GameLoop.addObject( new Sprite("/spl2.png", 0, splashY) );
					state = -1;
				}
				break;

				case STATE_LEVEL_1:
				case STATE_LEVEL_2:
				case STATE_LEVEL_3:
				case STATE_LEVEL_4:
				{
					// The briefing menu is removed and the screen repainted before the slow level
					// load, so the loading text is drawn on its own.
					GameLoop.removeObject(menu);
					removePendingObjects();

					menu = null;

					canvas.repaint();
					canvas.serviceRepaints();

					String loadingMessage[][] = new String[1][1];
					loadingMessage[0][0] = Texts.loadingText;

					int centerAlign[] = new int[] {1};
					GameLoop.addObject( new PagedText(loadingMessage, loadingX, loadingY, loadingWidth, loadingHeight, loadingColumnX, centerAlign, 0xffffff, 0, 8, false) );

					canvas.repaint();
					canvas.serviceRepaints();

					// startLevel starts a new loop thread, so the thread running this call ends
					// after its current frame.
					startLevel(state);

					// Overrides the -1 that startLevel leaves, so the new level begins in play
					// state.
					state = 0;
				}
				break;

				case STATE_RESUME_LEVEL:
				{
					GameLoop.removeObject(menu);
					removePendingObjects();

					menu = null;
					state = 0;
				}
				break;

				case STATE_QUIT_LEVEL:
				{
					menu = null;
					clearObjects();
					removePendingObjects();
					state = -1;
					showMainMenu();
				}
				break;

				case STATE_MAIN_MENU:
				{
					menu = null;
					clearObjects();
					removePendingObjects();
					state = -1;
					showMainMenu();
				}
				break;

				default:
				break;
			}
		}
	}

	/**
	 * Builds the level for the given STATE_LEVEL_ value, along with its player ship, spawned
	 * objects, boss and status bar, and then restarts the loop thread. It clears all objects
	 * first, so any sprite shown before this call is dropped.
	 */
	public synchronized void startLevel(int levelId)
	{
		// reset stops the current loop by clearing thread before the scene is replaced.
		reset();
		clearObjects();

		removePendingObjects();

		final int shipExplosionOffsets[] = new int[] { -15, 1, -2, 0, -10, 0, 6, 1, 15, -1};
		final int lampeFrames[] = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };
		final int shipSpeed = 7;
		final int hudHealthX = 22;
		final int hudHealthY = 176;
		final int hudHealthStep = 3;
		final int hudLampX = 102;
		final int hudLampY = 177;
		final int hudScoreX = 123;
		final int hudScoreY = 194;
		final int hudScoreStep = 11;
		final int statusBarX = 0;
		final int statusBarY = 168;
		final boolean flipTiles = false;
		final int levelTileSize = 24;
		final int viewRight = 176;
		final int viewBottom = 168;
		final int waterSpacing = 48;
		final int waterY = 156;

		// Holds one row per level (row n-1 for level n) with one entry per tile index. Each entry
		// is a coordinate list, or null where the tile has none. The values lie between 0 and 24,
		// the tile size.
		final byte shapeXs[][][] = {
								{null, {0, 0, 24, 24}, {0, 0, 24, 24}, null, null, null, null, {0, 0, 9, 24, 24}, null, null, {0, 0, 24, 24, 4}},
								{null, {0, 0, 24, 24, 20}, null, null, null, null, {0, 0, 18, 9}, {0, 0, 21, 21, 9}, {1, 1, 21, 21, 9}},
								{null, null, {0, 0, 18}, null, {0, 24, 24}, {10, 24, 24}, null, null, null, null, {0, 0, 24}, {8, 8, 24, 24, 16}, null, {0, 0, 24, 24}, {8, 8, 15, 15}, null, null},
								{null, {0, 0, 24, 24, 12}, null, null, null, null, null, {0, 24, 22, 9, 0}, {0, 0, 24, 24, 18}, null, null, null, null, null, null} };
		final byte shapeYs[][][] = {
								{null, {16, 24, 24, 8}, {8, 24, 24, 0}, null, null, null, null, {0, 24, 24, 12, 0}, null, null, {0, 24, 24, 18, 0}},
								{null, {13, 24, 24, 0, 0}, null, null, null, null, {0, 24, 24, 0}, {14, 24, 24, 12, 9}, {14, 24, 24, 12, 9}},
								{null, null, {0, 22, 0}, null, {24, 24, 0}, {0, 19, 0}, null, null, null, null, {0, 24, 24}, {16, 24, 24, 8, 8}, null, {8, 24, 24, 8}, {0, 24, 24, 0}, null, null},
								{null, {0, 24, 24, 12, 0}, null, null, null, null, null, {24, 24, 0, 0, 15}, {18, 24, 24, 0, 0}, null, null, null, null, null, null} };


		switch (levelId)
		{
			case STATE_LEVEL_2:
				levelIndex = 2;
				final int waterPassables[] = new int[] { 0, 5};
				final int waterHazards[] = new int[] { 0, 1, 3, 5, 6, 7, 8 };

				level = new TileMap("/see", "/level_2.map", flipTiles, "t", levelTileSize, 0, 0, viewRight, viewBottom, waterPassables, waterHazards,
									shapeXs[1], shapeYs[1]);

				level.loadBackground("/bg2.png", null, true);
				// The ship's movement bounds are the map size in pixels, so a map 100 tiles wide
				// at 24 pixels gives 2400.
				player = new PlayerShip("/spacetaxi.spr", shipSpeed, 2, 2, 0, level.getMapWidth() * level.getTileWidth(), 0, level.getMapHeight() * level.getTileHeight(), shipExplosionOffsets,
									"/energiebalken.png", 19, hudHealthX, hudHealthY, hudHealthStep, hudLampX, hudLampY, 5, 20, 6,
									lampeFrames, hudScoreX, hudScoreY, hudScoreStep, 3);

				loadSpawns("/level_2.obj");

				final int bossWaypoints[] = new int[] { 32, 16};
				GameLoop.addObject( new Enemy("/boss2.spr", 198, 6, 10, 0, new int[] {-15, -15, 24, -7, 7, -8}, 2, 13, new int[] {-13, -3, -4, 3, 10, -1, 25, 0, -25, 3}, bossWaypoints, 18, 18, 25, 8, 30 * 25, 100, 22) );

				// Four water sprites are placed 48 pixels apart at x 0, 48, 96 and 144.
				for (int i = 0; i < 4; i++)
					GameLoop.addObject( new Sprite("/wasser.spr", i * waterSpacing, waterY, 30 * 100 / 6, null, 1) );

				GameLoop.addObject( new Sprite("/statusbar.png", statusBarX, statusBarY) );

				break;


			case STATE_LEVEL_3:
				levelIndex = 3;
				final int oilPassables[] = new int[] { 0, 1, 3};
				final int oilHazards[] = new int[] { 0, 1, 10, 11, 12, 13, 14, 15, 16 };
				final int oilPattern[] = new int[] { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0 };

				level = new TileMap("/wueste", "/level_3.map", flipTiles, "w", levelTileSize, 0, 0, viewRight, viewBottom, oilPassables, oilHazards,
									shapeXs[2], shapeYs[2]);

				level.loadBackground("/bg3.png", null, true);
				// Only this level passes 1 instead of 2 in the fourth argument.
				player = new PlayerShip("/spacetaxi.spr", shipSpeed, 2, 1, 0, level.getMapWidth() * level.getTileWidth(), 0, level.getMapHeight() * level.getTileHeight(), shipExplosionOffsets,
									"/energiebalken.png", 19, hudHealthX, hudHealthY, hudHealthStep, hudLampX, hudLampY, 5, 20, 6,
									lampeFrames, hudScoreX, hudScoreY, hudScoreStep, 3);

				loadSpawns("/level_3.obj");

				GameLoop.addObject( new Enemy("/oel.spr", 3500, 4500, 12, oilPattern, 17) );

				final int bossWaypoints2[] = new int[] { 256, 512};

				GameLoop.addObject( new Enemy("/boss3.spr", 197, 0, 12, -8, new int[] {-22, 1, -4, -19, -4, 19}, 3, 20, new int[] {-1, 6, 5, -10, -6, -19, -9, 19, -9, -6}, bossWaypoints2, 18, 15, 25, 9, 40 * 25, 125, 25) );

				GameLoop.addObject( new Sprite("/statusbar.png", statusBarX, statusBarY) );

				break;


			case STATE_LEVEL_4:
				levelIndex = 4;
				final int cityPassables[] = new int[] { 0, 13, 14};
				final int cityHazards[] = new int[] { 0, 1, 7, 8, 13, 14 };

				level = new TileMap("/city", "/level_4.map", flipTiles, "c", levelTileSize, 0, 0, viewRight, viewBottom, cityPassables, cityHazards,
									shapeXs[3], shapeYs[3]);

				level.loadBackground("/bg4.png", null, false);
				player = new PlayerShip("/spacetaxi.spr", shipSpeed, 2, 2, 0, level.getMapWidth() * level.getTileWidth(), 0, level.getMapHeight() * level.getTileHeight(), shipExplosionOffsets,
									"/energiebalken.png", 19, hudHealthX, hudHealthY, hudHealthStep, hudLampX, hudLampY, 5, 20, 6,
									lampeFrames, hudScoreX, hudScoreY, hudScoreStep, 3);

				loadSpawns("/level_4.obj");

				final int bossWaypoints3[] = new int[] { 32, 16, 32, 16, 32, 16, 256, 512, 256, 512};

				GameLoop.addObject( new Enemy("/boss4.spr", 198, 0, 2, 0, new int[] {9, 7, 0, 6, -13, 9}, 6, 25, new int[] {10, -10, -10, 10, -10, 0, 0, 0, -10, -10}, bossWaypoints3, 15, 15, 25, 9, 50 * 40, 150, 26) );

				GameLoop.addObject( new Sprite("/statusbar.png", statusBarX, statusBarY) );

				break;

			case STATE_LEVEL_1:
				levelIndex = 1;
				final int spacePassables[] = new int[] { 0};
				final int spaceHazards[] = new int[] { 0, 1, 2, 10 };

				level = new TileMap("/space", "/level_1.map", flipTiles, "s", levelTileSize, 0, 0, viewRight, viewBottom, spacePassables, spaceHazards,
									shapeXs[0], shapeYs[0]);

				// The space level gets a starfield and no background image.
				level.initStars(20, 1);

				player = new PlayerShip("/spacetaxi.spr", shipSpeed, 2, 2, 0, level.getMapWidth() * level.getTileWidth(), 0, level.getMapHeight() * level.getTileHeight(), shipExplosionOffsets,
									"/energiebalken.png", 19, hudHealthX, hudHealthY, hudHealthStep, hudLampX, hudLampY, 5, 20, 0,
									lampeFrames, hudScoreX, hudScoreY, hudScoreStep, 3);

				loadSpawns("/level_1.obj");

				final int bossWaypoints4[] = new int[] { 512, 32, 256, 16};
				GameLoop.addObject( new Enemy("/boss1.spr", 194, 3, 3, 0, new int[] {-25, 16, -6, 25, 25, 10, -6, -24}, 3, 15, new int[] {10, -10, -10, 10, -10, 0, 0, 0, -10, -10}, bossWaypoints4, 12, 0, 25, 9, 50 * 10, 75, 15) );

				GameLoop.addObject( new Sprite("/statusbar.png", statusBarX, statusBarY) );

				break;

			default:
				break;
		}

		wasShown = false;
		state = -1;
		startThread();
	}

	/**
	 * Starts a fresh loop thread. The previous thread stops because thread no longer points at it.
	 */
	public synchronized void startThread()
	{
		resumeGame();

		// discard input collected before the loop starts
		((CanvasInfo)canvas).consumePressedKeys();

		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Besides emptying the scene, this stops the running loop and makes the same sound call as
	 * pauseGame.
	 */
	public synchronized void reset()
	{
		thread = null;
		soundPlayer.onEnter();


		player = null;
		level = null;
		menu = null;

		objectCount = 0;
		pendingRemoveCount = 0;

		for (int i = 0; i < MAX_OBJECTS; i++)
			objects[i] = pendingRemovals[i] = null;
	}

	/**
	 * Runs on the canvas paint callback while the loop thread may be changing fields, so the
	 * loader image is copied to a local before it is checked.
	 */
	public void paint(Graphics graphics)
	{
		graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());

		if (state == -3)
		{
			Image img = loadingImage;

			if (img != null)
			{
				graphics.setColor(0x000000);
				graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
				graphics.drawImage(img, logoX, logoY, Graphics.TOP | Graphics.LEFT);
				graphics.setColor(0x50FF50);
				// The bar grows with loadProgress. At 50 percent it is 82 * 50 / 100 = 41 pixels
				// wide.
				graphics.fillRect(barX, barY, barWidth * loadProgress / 100, barHeight);
			}
		}
		else
		{
			if (level != null)
				level.paint(graphics);

			for (int i = 0; i < objectCount; i++)
			{
				// The same visibility bound used in processInput, so objects that are not updated
				// are not drawn either.
				int bound = getLevelScrollX() + 225;

				if (objects[i].getLevelX() < bound)
					objects[i].paint( graphics );
			}

			if (player != null)
			{
				player.paint(graphics);

				// The menu is drawn again after the player so an in-level menu stays above the
				// ship.
				if (menu != null)
					menu.paint(graphics);

			}
		}
	}

	/**
	 * Stores the percentage that paint uses for the bar width, and forces an immediate repaint
	 * because loading blocks the loop thread.
	 */
	public void setLoadProgress(int percentage)
	{
		this.loadProgress = percentage;

		if (canvas.isShown())
		{
			canvas.repaint();
			canvas.serviceRepaints();
		}
	}

	public void keyPressed(int keyCode, int gameAction)
	{
		// A key press is what resumes the game during play after the canvas returns.
		if (paused && canvas.isShown())
			resumeGame();

		// Once more than 500 ticks have passed, a key press ends the timed screen on the next
		// unpaused frame.
		if (state != 0 && state != -1 && idleTicks > 500)
			idleTicks = 1000000;
	}

	/**
	 * In states -2 and -1 this builds the six-row main menu over a fresh starfield. Otherwise, if
	 * no menu is open, it opens the in-game pause menu and sets state 0, so the scene stays frozen
	 * until the menu closes.
	 */
	public void showMainMenu()
	{
		final int menuMarkerX = 29;
		final int menuMarkerY = 31;
		final int menuBarX = 26;
		final int menuBarY = 27;
		final int menuRowSpacing = 19;
		final int titleX = 53;
		final int titleY = 32;
		final int soundIconX = 134;
		final int soundIconY = 72;
		final int gameMenuX = 35;
		final int gameMenuY = 136;

		if (state == -2 || state == -1)
		{
			clearObjects();

			player = null;
			level = null;

			int tiles[] = new int[] {0};

			level = new TileMap("/space", "/level_0.map", false, "s", 24, 0, 0, 176, 168,
								 tiles, tiles, null, null);

			level.initStars(30, 1);

			for (int i = 0; i < 6; i++)
				GameLoop.addObject( new Sprite("/mbar.png", menuBarX, menuBarY + i * menuRowSpacing) );

			menu = new OptionMenu("/mbaron.png", menuMarkerX, menuMarkerY, menuRowSpacing, 6, 6, STATE_LEVEL_MENU, STATE_MAIN_MENU, -1, 0, 0, 0, -1, null);
			GameLoop.addObject( menu);

			GameLoop.addObject( new Sprite("/hauptmenu.png", titleX, titleY) );
			// The off marker is always drawn, and the on marker is drawn over it when sound is on.
			GameLoop.addObject( new Sprite("/aus.png", soundIconX, soundIconY) );

			if (SettingsStore.isSoundOn())
				GameLoop.addObject( new Sprite("/an.png", soundIconX, soundIconY) );

			GameLoop.addObject( new Sprite("/spl2.png", 0, splashY) );

			state = -1;
		}
		else if( menu == null )
		{
			Sprite texts[][] = new Sprite[1][1];
			texts[0][0] = new Sprite("/gmenu.png", gameMenuX, gameMenuY);

			// This menu reports STATE_QUIT_LEVEL or STATE_RESUME_LEVEL, and updateState handles
			// both.
			menu = new OptionMenu("/1.png", 0, -100, 0, 1, 1, 0, STATE_QUIT_LEVEL, STATE_RESUME_LEVEL, 0,
								  0, 0, -1, texts);

			GameLoop.addObject( menu );
			soundPlayer.onEnter();
			state = 0;
		}
	}

	public void pauseGame()
	{
		paused = true;
		soundPlayer.onEnter();
	}

	public void resumeGame()
	{
		soundPlayer.onExit();
		paused = false;
	}

	public static Canvas getCanvas()
	{
		return canvas;
	}

	public static Element getPlayer()
	{
		return player;
	}

	public static Element[] getObjects()
	{
		return objects;
	}

	public static int getObjectCount()
	{
		return objectCount;
	}

	/**
	 * Adds to the end of the list, so later objects are drawn on top. Returns null and drops the
	 * element when all 128 slots are used.
	 */
	public static Element addObject(Element element)
	{
		if (objectCount < MAX_OBJECTS)
		{
			objects[objectCount++] = element;
			return element;
		}

		return null;
	}

	/**
	 * Only queues the element, and removePendingObjects takes it out later so removals never shift
	 * the list during an update loop.
	 */
	public static void removeObject(Element element)
	{
		pendingRemovals[pendingRemoveCount++] = element;
	}

	/**
	 * Each queued element is searched linearly and the objects after it shift down by one, which
	 * keeps the draw order. Elements not in the list are skipped.
	 */
	private synchronized void removePendingObjects()
	{
		for (int i = 0; i < pendingRemoveCount; i++)
		{
			int index = 0;

			while (index < objectCount && objects[index] != pendingRemovals[i])
				index++;

			if (index < objectCount)
			{
				for ( int j = index; j < objectCount - 1; ++j )
					objects[j] = objects[j + 1];

				objects[--objectCount] = null;
			}

			pendingRemovals[i] = null;
		}

		pendingRemoveCount = 0;
	}

	/**
	 * Also drops the menu reference, so callers that need a menu set one after this call.
	 */
	public synchronized void clearObjects()
	{
		objectCount = 0;
		pendingRemoveCount = 0;
		menu = null;

		for (int i = 0; i < MAX_OBJECTS; i++)
			objects[i] = pendingRemovals[i] = null;
	}

	/**
	 * Takes effect on the next unpaused frame, when updateState builds the table. It also resumes
	 * the loop that paused for name entry.
	 */
	public void showHighscore()
	{
		state = STATE_HIGHSCORE;
		resumeGame();
	}

	public static void setGameHandler(Screen handler)
	{
		gameHandler = handler;
	}

	public static Screen getGameHandler()
	{
		return gameHandler;
	}

	public static TileMap getLevel()
	{
		return level;
	}

	public static GameEffects getSoundPlayer()
	{
		return soundPlayer;
	}

	/**
	 * Returns 0 with no level, so the visibility bound becomes 225.
	 */
	public static int getLevelScrollX()
	{
		return level != null ? level.getScrollX() : 0;
	}

	public static int getLevelScrollY()
	{
		return level != null ? level.getScrollY() : 0;
	}

	// reads records of (count, type) followed by per-object parameters until the stream ends
	private void loadSpawns(String path)
	{
		// The loop ends when a read hits the end of the stream, and the caught exception then
		// leads to the close. A type with no case reads no parameters, so the next byte is read as
		// a new count.
		DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
		try
		{

			for (;;)
			{
				int count = stream.readUnsignedByte();
				int type = stream.readUnsignedByte();

				for (int i = 0; i < count; ++i)
					switch (type)
					{


						case 5:
							GameLoop.addObject(new Enemy("/kanonen.spr", stream.readUnsignedByte(),
														 stream.readUnsignedByte(), stream.readUnsignedByte(),
														 stream.readUnsignedByte(), 22, 25, 5, 10, 5, 5));
							break;

						case 6:
							GameLoop.addObject(new Enemy("/pkanone.spr", stream.readUnsignedByte(),
														 stream.readUnsignedByte(), 0,
														 stream.readUnsignedByte(), 23, 25, 6, 20, 5, 6));
							break;


						case 7:
							GameLoop.addObject(new Actor("/schrott.spr", stream.readUnsignedByte(),
														 stream.readUnsignedByte(), 600, null,
														 0, Resources.randomInt(-6, -3), 5, 5, 7));
							break;


						case 12:
							GameLoop.addObject(new Actor("/repair.spr", 500, null,
														 stream.readUnsignedByte(), stream.readUnsignedByte(), 12));
							break;


						case 13:
							int srcX = stream.readUnsignedByte();
							int srcY = stream.readUnsignedByte();
							// The signed byte is scaled by 1.25, so -8 becomes -10 and 8 becomes
							// 10. The sign also picks the last-but-three argument, 7 or 12.
							int randomY = stream.readByte() * 125 / 100;

							GameLoop.addObject(new Enemy("/jaeger.spr", srcX, srcY, randomY, 0, 18, 6, 16, 31,
														 randomY < 0 ? 7 : 12, 30, 10, 13));
							break;

						case 23:
							GameLoop.addObject(new Actor("/adler.spr", stream.readUnsignedByte(),
														 stream.readUnsignedByte(), 600, null,
														 stream.readUnsignedByte(), stream.readByte(), 10, 5, 23));
							break;

						case 24:
							int x = stream.readUnsignedByte();
							int y = stream.readUnsignedByte();
							// The byte is scaled by 1.2, so 50 becomes 60.
							int scaled = stream.readUnsignedByte() * 12 / 10;

							GameLoop.addObject(new Actor("/ampel.spr", x, y, 600, null, scaled, 0, 15, 10, 24));

							break;

						case 20:
							// Only the first value comes from the stream, and every other argument
							// is fixed.
							GameLoop.addObject( new Enemy("/mlauncher.spr", stream.readUnsignedByte(), 6, 0,
														  -7, 9, 165, 28, 20, 31, 6, 20));
					}
			}
		}
		catch (Exception e)
		{
		}
		try { stream.close(); } catch (Exception e) {}
	}
}
