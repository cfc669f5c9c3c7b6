/*
 * Drives the running MIDlet through its jobs with key taps and emulator calls, reading each result
 * from the game loop, the record store or the painted screen. The methods run in name order, and
 * their numbers put them in job order. Each test starts from the main menu or returns to it, and
 * later tests rely on state left by earlier ones. For example, job 6 reads the default table
 * before jobs 12 and 13 insert names, and job 8 finds stored level 0 before job 12 raises it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * One test a job of the game, in the order of the jobs, on the running MIDlet. They start from a
 * fresh record store; exit (job 7) is MidletExitTest, which runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MidletJobsTest extends GameHarness {

    @BeforeClass
    public static void startMidlet() throws Exception {
        start();
    }

    @Test
    public void job01StartLoadsTheBundleThenTheTitleGivesWayToTheMainMenu() {
        // Start must have set up the Nokia screen, the MMAPI effects and the Nokia resources, and
        // cached the image strips /space.1, /see.1, /wueste.1 and /city.1.
        assertTrue(GameLoop.getCanvas() instanceof NokiaGameScreen);
        assertTrue(GameLoop.getSoundPlayer() instanceof MMAPIGameEffects);
        assertTrue(Resources.getInstance() instanceof NokiaTools);
        for (String strip : new String[] {"/space.1", "/see.1", "/wueste.1", "/city.1"})
            assertNotNull(strip, Resources.getCachedImage(strip));
        // titleMillis is how long the title stayed before the main menu appeared; it must be at
        // least five seconds.
        assertTrue("title held " + titleMillis + " ms", titleMillis >= 5000);
        assertTrue(onMainMenu());
    }

    @Test
    public void job02MainMenuMovesTheHighlightAndChooses() throws Exception {
        toMainMenu();
        // While the main menu shows, slot 6 of the game loop's objects holds it.
        OptionMenu menu = (OptionMenu) GameLoop.getObjects()[6];
        // The first painted position moves 19 pixels per row: row 0 is at y 31, and DOWN, DOWN, UP
        // leave it on row 1 at y 50.
        assertEquals("29,31", painted(menu).get(0));
        tap(DOWN);
        tap(DOWN);
        tap(UP);
        assertEquals("29,50", painted(menu).get(0));
        // RIGHT chooses the highlighted row, here the high scores; FIRE leaves them.
        tap(RIGHT);
        await("the high scores", () -> shows("Jens"));
        tap(FIRE);
        await("the main menu", GameHarness::onMainMenu);

        // Keeps the menu object so the wait below can see a new one replace it.
        OptionMenu rebuilt = (OptionMenu) GameLoop.getObjects()[6];
        tap(DOWN);
        // SOFT1 rebuilds the main menu, and the new one has its highlight back on row 0.
        tap(SOFT1);
        await("a new main menu", () -> GameLoop.getObjects()[6] != rebuilt && onMainMenu());
        assertEquals("29,31", painted(GameLoop.getObjects()[6]).get(0));
        // SOFT2 on row 3 opens the help, the same row that choose(3) picks in job 4.
        for (int i = 0; i < 3; i++) tap(DOWN);
        tap(SOFT2);
        await("the help", () -> shows("Wir schreiben"));
    }

    @Test
    public void job03SoundFlagFlipsPersistsAndTheMarkerFollows() throws Exception {
        toMainMenu();
        // Record 2 of Settings is the sound flag, which is 'F' on a fresh store.
        assertEquals("sound is off at a first start", 'F', record("Settings", 2)[0]);
        for (int i = 0; i < 2; i++) {
            // Each of the two rounds flips the flag through main menu row 2, so the test ends with
            // the flag as it began.
            final boolean on = SettingsStore.isSoundOn();
            assertEquals(on ? 2 : 1, markers());
            choose(2);
            await("the flag to flip", () -> SettingsStore.isSoundOn() != on && onMainMenu());
            assertEquals(on ? 'F' : 'T', record("Settings", 2)[0]);
            assertEquals(on ? 1 : 2, markers());
        }
    }

    /** The on/off marker: the off image always, the on image over it when sound is on. */
    private static int markers() {
        // The -1 limit keeps trailing empty parts, so the number of parts less one is exactly how
        // often 134,72 appears in the screen text.
        return screenText().split("134,72", -1).length - 1;
    }

    @Test
    public void job04HelpWrapsTheStoryAndScrolls() throws Exception {
        choose(3);
        await("the help", () -> shows("Wir schreiben"));
        // While the help shows, slot 1 holds the help text element.
        Element text = GameLoop.getObjects()[1];
        List<String> lines = painted(text);
        Font font = Font.getFont(64, 0, 8);
        // Help lines wrap at 138 pixels in the same small proportional font.
        for (String line : lines) assertTrue(line, font.stringWidth(line.trim()) <= 138);
        // Joined, the painted lines must form the start of the story, so wrapping keeps every
        // character in order.
        assertTrue(Texts.storyText.startsWith(String.join("", lines)));
        // DOWN scrolls one line and UP scrolls back; LEFT then returns to the main menu.
        tap(DOWN);
        assertEquals(lines.get(1), painted(text).get(0));
        tap(UP);
        assertEquals(lines.get(0), painted(text).get(0));
        tap(LEFT);
        await("the main menu", GameHarness::onMainMenu);
    }

    @Test
    public void job05AboutShowsTheMidletVersion() throws Exception {
        // The version comes from the application descriptor, and the about text must show it after
        // the version label.
        String version = midlet().getAppProperty("MIDlet-Version");
        assertNotNull(version);
        choose(4);
        await("the about text", () -> shows(Texts.versionText + " " + version));
        // DOWN then FIRE leaves the about screen.
        tap(DOWN);
        tap(FIRE);
        await("the main menu", GameHarness::onMainMenu);
    }

    @Test
    public void job06HighScoresShowTheDefaultsOfAFreshStore() throws Exception {
        choose(1);
        await("the high scores", () -> shows("Nasi"));
        // This runs before jobs 12 and 13 insert names, so the table still holds its five defaults
        // as rank, name and score.
        assertEquals("[1., Jens, 6500, 2., William, 5000, 3., Popowitsch, 2500, 4., Bora Bora, 1000, "
            + "5., Nasi, 500]", painted(GameLoop.getObjects()[1]).toString());
        tap(LEFT);
        await("the main menu", GameHarness::onMainMenu);
    }

    @Test
    public void job08LevelMenuOpensOnlyTheStoredLevels() throws Exception {
        // No level has been won yet, so only the first level is open.
        assertEquals(0, HighScores.getLevel());
        choose(0);
        await("the level menu", () -> menuIndex() == 4);
        // DOWN then FIRE on the second, closed level leaves the level menu in place.
        tap(DOWN);
        tap(FIRE);
        assertEquals("a closed level", 4, menuIndex());
        tap(UP);
        tap(FIRE);
        await("the briefing", () -> menuIndex() == 2);
        // SOFT1 leaves the briefing for the main menu, where choose(0) reopens the level menu.
        tap(SOFT1);
        choose(0);
        await("the level menu", () -> menuIndex() == 4);
        tap(LEFT);
        await("the main menu", GameHarness::onMainMenu);
    }

    @Test
    public void job09BriefingGoesBackOrStartsTheLevel() throws Exception {
        choose(0);
        await("the level menu", () -> menuIndex() == 4);
        tap(FIRE);
        // The briefing shows the message header and the first 15 characters of the first enemy
        // quote.
        await("the briefing", () -> shows("Nachricht von"));
        assertTrue(shows(Texts.enemyQuotes[0].substring(0, 15)));
        tap(LEFT);
        await("the main menu", GameHarness::onMainMenu);
        choose(0);
        await("the level menu", () -> menuIndex() == 4);
        tap(FIRE);
        await("the briefing", () -> menuIndex() == 2);
        // RIGHT starts the level. Level 1's map is 200 wide, the same 200 columns that the tile
        // test scans.
        tap(RIGHT);
        await("level 1", () -> GameLoop.getPlayer() != null);
        assertEquals(200, GameLoop.getLevel().getMapWidth());
    }

    @Test
    public void job10PlayingMovesShootsAndTakesHitsAndRepairs() throws Exception {
        startLevel(0);
        final AnimatedSprite ship = GameLoop.getPlayer().getSprite();
        final int x = ship.getPosX();
        // keyPressed and keyReleased are sent separately, so the key stays held while the wait
        // polls; the ship must move more than 20 pixels.
        screen().keyPressed(RIGHT);
        await("the ship to move right", () -> ship.getPosX() > x + 20);
        screen().keyReleased(RIGHT);
        screen().keyPressed(UP);
        // Holding UP runs the ship into the top wall. Two readings 300 ms apart must match, which
        // shows it has stopped.
        await("the ship at the top wall", () -> ship.getPosY() < 36);
        Thread.sleep(300);
        int y = ship.getPosY();
        Thread.sleep(300);
        assertEquals(y, ship.getPosY());
        // its upper probe, a pixel inside its top edge, stops at the wall row's bottom
        assertEquals(24, y - ship.getFrameHeight() / 2 + 1);
        screen().keyReleased(UP);

        // FIRE must put a shot ahead of the ship and LAMP one behind it. Both are found by
        // find(3), and the second must be a different object.
        tap(FIRE);
        Element laser = find(3);
        assertTrue(laser.getSprite().getPosX() > ship.getPosX());
        tap(LAMP);
        Element lamp = find(3);
        assertTrue(lamp != laser && lamp.getSprite().getPosX() < ship.getPosX());

        // debris in the ship's row: the laser destroys it and scores
        final int score = GameLoop.score;
        // Turns the ship's x plus the level scroll, and its y, into 24-pixel tiles; the debris
        // goes four tiles ahead in the same row.
        int tileX = (ship.getPosX() + GameLoop.getLevelScrollX()) / 24, tileY = ship.getPosY() / 24;
        GameLoop.addObject(new Actor("/schrott.spr", tileX + 4, tileY, 600, null, 0, 0, 5, 5, 7));
        tap(FIRE);
        // The debris is worth 5, so the laser's hit must raise the score by exactly 5.
        await("the kill's points", () -> GameLoop.score == score + 5);

        // a cannon made mid-level stands at its tile from the start
        Enemy cannon = new Enemy("/kanonen.spr", tileX + 3, tileY, 0, 0, 22, 25, 5, 10, 5, 5);
        // The cannon stands at its tile row's centre less the vertical scroll: (tileY*2+1)*12 is
        // tileY*24+12, so tileY 3 gives 84.
        assertEquals((tileY * 2 + 1) * 12 - GameLoop.getLevelScrollY(), cannon.getSprite().getPosY());

        // debris on the ship costs two segments, a repair gives them back
        assertEquals(19, health());
        // The tile is worked out again before each spawn, because the scroll keeps moving and an
        // older tileX would fall behind the ship.
        tileX = (ship.getPosX() + GameLoop.getLevelScrollX()) / 24;
        GameLoop.addObject(new Actor("/schrott.spr", tileX, tileY, 600, null, 0, 0, 5, 5, 7));
        await("the hit", () -> health() == 17);
        tileX = (ship.getPosX() + GameLoop.getLevelScrollX()) / 24;
        // A repair placed on the ship's tile must give back the 2 and be gone from the game once
        // taken.
        Actor repair = new Actor("/repair.spr", 500, null, tileX, tileY, 12);
        GameLoop.addObject(repair);
        await("the repair", () -> health() == 19 && !present(repair));
    }

    @Test
    public void job11InGameMenuHoldsTheActionThenGoesOnOrQuits() throws Exception {
        startLevel(0);
        tap(SOFT2);
        // The in-game menu is the last of the game loop's objects.
        await("the in-game menu", () -> menuIndex() == GameLoop.getObjectCount() - 1);
        // While the menu is up, the scroll must not move for 300 ms. RIGHT resumes play and the
        // scroll moves on.
        int scroll = GameLoop.getLevelScrollX();
        Thread.sleep(300);
        assertEquals(scroll, GameLoop.getLevelScrollX());
        tap(RIGHT);
        await("play to go on", () -> menuIndex() == -1 && GameLoop.getLevelScrollX() > scroll);
        tap(SOFT2);
        await("the in-game menu", () -> menuIndex() >= 0);
        // SOFT1 on the reopened menu quits to the main menu.
        tap(SOFT1);
        await("the main menu", GameHarness::onMainMenu);
    }

    @Test
    public void job12DestroyingEachBossOpensTheNextLevelThenTheVictory() throws Exception {
        startLevel(0);
        // After the first level, FIRE leaves each briefing, and the next level gets up to 20
        // seconds to load. The boss of each level is then destroyed.
        for (int level = 1; level <= 4; level++) {
            if (level > 1) {
                tap(FIRE);
                await("level " + level, 20000, () -> GameLoop.getPlayer() != null);
            }
            destroyBoss();
            // After levels 1 to 3, the next briefing shows the next quote, and the stored level
            // becomes the number just won.
            if (level < 4) {
                String quote = Texts.enemyQuotes[level].substring(0, 15);
                await("the next briefing", () -> shows(quote));
                assertEquals(level, HighScores.getLevel());
            }
        }
        await("the victory", () -> shows("Die Marsianer sind"));
        // After the fourth boss, the stored level stays at 3.
        assertEquals(3, HighScores.getLevel());
        int score = GameLoop.score;
        // The score must be exactly the four boss awards: 500 + 750 + 1000 + 2000 = 4250.
        assertEquals(500 + 750 + 1000 + 2000, score);
        tap(FIRE);
        enterName("Victor", score);
    }

    /** Fills in the name form, which the high score check has shown, and checks the table. */
    private static void enterName(String name, int score) throws Exception {
        // Waits until the display's current screen is a Form; the name field is its first item.
        await("the name form", () -> Display.getDisplay(midlet()).getCurrent() instanceof Form);
        Form form = (Form) Display.getDisplay(midlet()).getCurrent();
        assertEquals("Highscore", form.getTitle());
        TextField field = (TextField) form.get(0);
        assertEquals("Namen eingeben", field.getLabel());
        // The new rank is the first row whose score is below the new one. For 4250 against the
        // defaults 6500, 5000, 2500 it is 2.
        int rank = 0;
        while (HighScores.getScore(rank) >= score) rank++;
        String[] before = new String[5];
        for (int i = 0; i < 5; i++) before[i] = HighScores.getName(i);
        field.setString(name);
        // The Weiter command submits the name. The high scores must then show it at its rank, with
        // the rows below shifted down by one and the game canvas shown again.
        command("Weiter");
        await("the high scores", () -> shows(name));
        assertEquals(name, HighScores.getName(rank));
        assertEquals(score, HighScores.getScore(rank));
        for (int i = rank + 1; i < 5; i++) assertEquals(before[i - 1], HighScores.getName(i));
        assertTrue(screen().isShown());
    }

    @Test
    public void job13GameOverGoesToTheNameFormOnlyForAHighScore() throws Exception {
        // Holding DOWN in the second level loses the ship; with no high score, this leads straight
        // back to the main menu without the form.
        startLevel(1);
        screen().keyPressed(DOWN);
        await("the ship lost in the water", 30000, GameHarness::onMainMenu);
        screen().keyReleased(DOWN);
        assertTrue(screen().isShown());

        startLevel(3);
        // Hitting the fourth level's boss for 10000 adds points, and the test expects the name
        // form once the ship is lost.
        boss().hit(10000);
        int score = GameLoop.score;
        screen().keyPressed(DOWN);
        await("the ship lost", 30000, () -> GameLoop.getPlayer() == null);
        screen().keyReleased(DOWN);
        enterName("Loser", score);
    }

    @Test
    public void job14PauseAndHiddenCanvasHoldTheGameAndSoundUntilAKey() throws Exception {
        // Sound is switched on so that the shot starts a player; pauseApp must stop it.
        SettingsStore.setSoundOn(true);
        startLevel(0);
        tap(FIRE);
        assertTrue("a shot sounds", playing());
        MIDletAccess host = MIDletBridge.getMIDletAccess(midlet());
        // Calls pauseApp and startApp through the emulator's MIDlet access, as the host would.
        host.pauseApp();
        assertFalse(playing());
        host.startApp();
        assertHeldUntilAKey();

        // Showing another Form hides the canvas; once the canvas is back, the game must be held
        // again.
        Display.getDisplay(midlet()).setCurrent(new Form(""));
        await("the hidden canvas", () -> !screen().isShown());
        Thread.sleep(300);
        Display.getDisplay(midlet()).setCurrent(screen());
        assertHeldUntilAKey();
        toMainMenu();
    }

    private static void assertHeldUntilAKey() throws Exception {
        await("the canvas", () -> screen().isShown());
        // The scroll must stay still for 300 ms after the canvas returns, then move again once a
        // key with no action is tapped.
        int scroll = GameLoop.getLevelScrollX();
        Thread.sleep(300);
        assertEquals(scroll, GameLoop.getLevelScrollX());
        tap(NO_ACTION);
        await("the game to go on", () -> GameLoop.getLevelScrollX() > scroll);
    }

    private static boolean playing() throws Exception {
        // True as soon as any of the effects' players is STARTED.
        for (Player p : players(GameLoop.getSoundPlayer()))
            if (p.getState() == Player.STARTED) return true;
        return false;
    }
}
