/*
 * Checks, each on the game's own classes, the menu's choice rules, wrapped and scrolling text,
 * tile collision shapes under rotation and flip, the high score and settings records, sprite hit
 * boxes and frame codes, and the priority of sound clips. It runs on the MIDlet that start()
 * brings up once for the class. It reads what an element paints through painted() and what is
 * stored through record(), both from GameHarness. The settings and effects tests put the flags
 * back as they found them, while the high score entries written here stay in the store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on, each on the project's own classes. */
public class GameRulesTest extends GameHarness {

    @BeforeClass
    public static void startMidlet() throws Exception {
        start();
    }

    /**
     * Builds a menu with the given lastIndex, actionIndex and altIndex, then feeds it the keys. As
     * the asserts below show, choosing a row yields 100 plus the row's index.
     */
    private static OptionMenu menu(int lastIndex, int actionIndex, int altIndex, int... keys) {
        OptionMenu menu = new OptionMenu("/mbaron.png", 10, 20, 5, 4, lastIndex, 100, actionIndex,
            altIndex, 0, 0, 0, -1, null);
        // Each key goes in as its own update with 0 as the second argument, so a key list acts as
        // a series of separate taps.
        for (int key : keys) menu.update(key, 0);
        return menu;
    }

    @Test
    public void optionMenuChoosesRowsByOffsetOrTheFixedIndices() {
        // The first painted position stays at 20 when UP is pressed on the top row, and four DOWNs
        // with lastIndex 4 bring it to 35.
        assertEquals("20 at the top", "10,20", painted(menu(4, -1, -1, UP_BIT)).get(0));
        assertEquals("35 at the bottom", "10,35",
            painted(menu(4, -1, -1, DOWN_BIT, DOWN_BIT, DOWN_BIT, DOWN_BIT)).get(0));
        // FIRE on row 2 yields 102: the base of 100 plus the row.
        assertEquals(102, menu(4, -1, -1, DOWN_BIT, DOWN_BIT, FIRE_BIT).getSelection());
        // When no fixed index is set for its side, LEFT or RIGHT chooses the highlighted row just
        // as FIRE does. Here LEFT goes with actionIndex and RIGHT with altIndex.
        assertEquals("LEFT chooses without a fixed index", 101,
            menu(4, -1, 7, DOWN_BIT, LEFT_BIT).getSelection());
        assertEquals("RIGHT chooses without a fixed index", 101,
            menu(4, 7, -1, DOWN_BIT, RIGHT_BIT).getSelection());
        // SOFT1 yields actionIndex, and RIGHT with altIndex set yields altIndex, whichever row is
        // highlighted.
        assertEquals(7, menu(4, 7, -1, DOWN_BIT, SOFT1_BIT).getSelection());
        assertEquals(8, menu(4, 7, 8, DOWN_BIT, RIGHT_BIT).getSelection());
        // With lastIndex 1, DOWN then FIRE leaves the selection at 0 rather than 101, while LEFT
        // still returns the fixed index 7.
        assertEquals("a row past lastIndex", 0, menu(1, 7, 8, DOWN_BIT, FIRE_BIT).getSelection());
        assertEquals("the fixed index past lastIndex", 7,
            menu(1, 7, 8, DOWN_BIT, LEFT_BIT).getSelection());
        // Once FIRE has chosen 100, a later DOWN does not change the selection.
        assertEquals("the choice stays", 100, menu(4, -1, -1, FIRE_BIT, DOWN_BIT).getSelection());
    }

    @Test
    public void pagedTextWrapsAtSpacesAndNewlinesAndStopsScrolling() {
        // In MIDP, 64, 0, 8 is the proportional face, plain style, small size: the font that
        // widths are measured with here.
        Font font = Font.getFont(64, 0, 8);
        // The last word of 52 letters is far wider than 60 pixels, so it has to be broken inside
        // the word.
        String source = "alpha beta gamma delta epsilon\nzeta eta theta iota "
            + "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz";
        // A 1000-pixel height lets the painted lines serve as the full wrapping that the later
        // checks compare against.
        List<String> lines = painted(new PagedText(source, 0, 0, 60, 1000, 4, 0, 0, true));
        assertTrue(lines.size() > 5);
        for (String line : lines) assertTrue(line, font.stringWidth(line.trim()) <= 60);
        // Joining the lines gives back the source minus its newline. Wrapping drops only the
        // newline and keeps every space, which is why the first line ends in one.
        assertEquals(source.replace("\n", ""), String.join("", lines));
        int zeta = 0;
        while (!lines.get(zeta).startsWith("zeta")) zeta++;
        assertTrue("a break at the newline", lines.get(zeta - 1).endsWith("epsilon"));
        assertTrue(lines.get(0).endsWith(" "));

        // Three font heights of room. After more DOWNs than there are lines, the top line is the
        // second to last, so scrolling stops there. One UP then moves back exactly one line.
        int height = 3 * font.getHeight();
        PagedText text = new PagedText(source, 0, 0, 60, height, 4, 0, 0, true);
        for (int i = 0; i < lines.size() + 3; i++) text.update(DOWN_BIT, 0);
        assertEquals(lines.get(lines.size() - 2), painted(text).get(0));
        text.update(UP_BIT, 0);
        assertEquals(lines.get(lines.size() - 3), painted(text).get(0));

        // With false and 9, DOWN neither scrolls nor selects, so the selection stays -1. LEFT
        // selects 9.
        PagedText action = new PagedText(source, 0, 0, 60, height, 4, 0, 9, false);
        action.update(DOWN_BIT, 0);
        assertEquals(-1, action.getSelection());
        assertEquals(lines.get(0), painted(action).get(0));
        action.update(LEFT_BIT, 0);
        assertEquals(9, action.getSelection());
    }

    @Test
    public void tileMapShapesFollowTheTilesRotationAndFlip() {
        // tile 3 blocks only its top left quarter; level 1's top row holds it in six orientations
        byte[][] xs = new byte[11][], ys = new byte[11][];
        // The points (0,0) (0,12) (12,12) (12,0) outline the top left 12 by 12 square of a
        // 24-pixel tile.
        xs[3] = new byte[] {0, 0, 12, 12};
        ys[3] = new byte[] {0, 12, 12, 0};
        TileMap map = new TileMap("/space", "/level_1.map", false, null, 24, 0, 0, 176, 168,
            new int[] {0}, null, xs, ys);
        // One probe point inside each 12-pixel quarter of a tile: 4 lies in the first half, 19 in
        // the second.
        int[][] corners = {{4, 4}, {19, 4}, {4, 19}, {19, 19}};
        String[] names = {"top left", "top right", "bottom left", "bottom right"};
        // Each pair is a tile byte and the index into corners of the quarter that must report 3.
        // Tile 3 sits in the low bits and an orientation in the high bits; for example, 0x23 moves
        // the blocked quarter to the bottom left.
        int[][] expected = {{0x03, 0}, {0x23, 2}, {0x43, 3}, {0x63, 1}, {0x83, 1}, {0xa3, 3}};
        for (int[] e : expected) {
            int x = 0;
            while (x < 200 && (map.getTileAt(x, 0) & 0xff) != e[0]) x++;
            for (int c = 0; c < 4; c++)
                assertEquals("tile 0x" + Integer.toHexString(e[0]) + " " + names[c], c == e[1] ? 3 : 0,
                    map.getCollisionTile(x * 24 + corners[c][0], corners[c][1]));
        }
        // A pixel left of the map and one at y 168, seven rows of 24 down, both give -1. Tile -1
        // also counts as impassable.
        assertEquals(-1, map.getCollisionTile(-1, 30));
        assertEquals(-1, map.getCollisionTile(30, 7 * 24));
        assertTrue(map.isPassableTile(0) && !map.isPassableTile(3) && !map.isPassableTile(-1));
    }

    @Test
    public void highScoresInsertShiftAndPackSevenBitParts() throws Exception {
        List<String> before = new ArrayList<String>();
        // Records the five rows first, so the shifts can be checked against them.
        for (int i = 0; i < 5; i++) before.add(HighScores.getName(i) + " " + HighScores.getScore(i));
        int score = 0x0abcdef;
        // Writing at rank 1 with true inserts the entry: row 0 is untouched and the old rows 1 to
        // 3 move down one place.
        HighScores.setEntry(1, score, "Rule", true);
        assertEquals(score, HighScores.getScore(1));
        assertEquals("Rule", HighScores.getName(1));
        assertEquals(before.get(0), HighScores.getName(0) + " " + HighScores.getScore(0));
        for (int i = 2; i < 5; i++)
            assertEquals(before.get(i - 1), HighScores.getName(i) + " " + HighScores.getScore(i));

        // Bytes 32 to 36 of record 1 hold the score as four 7-bit groups, most significant first,
        // followed by 4. For example, 0xabcdef = 5*128^3 + 47*128^2 + 27*128 + 111, which gives
        // 0x05, 0x2f, 0x1b, 0x6f.
        byte[] stored = record("Score", 1);
        assertEquals(Arrays.toString(new byte[] {0x05, 0x2f, 0x1b, 0x6f, 4}),
            Arrays.toString(Arrays.copyOfRange(stored, 32, 37)));

        // Names are cut to 27 characters. Inserting at rank 4 touches only the last row, so row 3
        // still holds what was row 2 before the first insert.
        HighScores.setEntry(4, 3, "A name longer than twenty-seven bytes", true);
        assertEquals("A name longer than twenty-s", HighScores.getName(4));
        assertEquals(3, HighScores.getScore(4));
        assertEquals(before.get(2), HighScores.getName(3) + " " + HighScores.getScore(3));
    }

    @Test
    public void settingsStoreKeepsTwoFlagsInTwoRecords() throws Exception {
        // Saves both flags so the store is left as found.
        boolean first = SettingsStore.isMusicOn(), second = SettingsStore.isSoundOn();
        for (boolean value : new boolean[] {true, false}) {
            SettingsStore.setMusicOn(value);
            SettingsStore.setSoundOn(!value);
            assertEquals(value, SettingsStore.isMusicOn());
            assertEquals(!value, SettingsStore.isSoundOn());
            // Music is record 1 and sound is record 2 of the Settings store, each starting with a
            // 'T' or 'F' byte.
            assertEquals(value ? 'T' : 'F', (char) record("Settings", 1)[0]);
            assertEquals(value ? 'F' : 'T', (char) record("Settings", 2)[0]);
        }
        SettingsStore.setMusicOn(first);
        SettingsStore.setSoundOn(second);
    }

    @Test
    public void animatedSpriteCollidesByHitBoxesAndSelectsFramesByCode() {
        // 8x8 frames with boxes from 1 to 7, codes 0 to 3 of two frames each
        AnimatedSprite a = new AnimatedSprite("/missile.spr"), b = new AnimatedSprite("/missile.spr");
        // With boxes from 1 to 7, sprites at x 0 and x 6 span 1..7 and 7..13, which only meet at
        // 7. At (5,5) the boxes 6..12 overlap 1..7 on both axes.
        a.setPosition(0, 0);
        b.setPosition(6, 0);
        assertFalse("boxes that only touch", a.collidesWith(b));
        b.setPosition(5, 5);
        assertTrue(a.collidesWith(b));
        // A hidden sprite is not reported as colliding.
        b.setHidden(true);
        assertFalse(a.collidesWith(b));

        List<String> drawn = new ArrayList<String>();
        a.setPosition(20, 20);
        a.setFrameCode(3);
        a.nextFrame();
        a.draw(recorder(drawn));
        a.setFrameCode(9);
        a.draw(recorder(drawn));
        // code 3 places the frame at x 12 and is the fourth group: frame 7 draws the strip 56 px
        // further left; code 9 is not in the file and changes nothing
        assertEquals(Arrays.asList("-44,20", "-44,20"), drawn);
    }

    @Test
    public void effectsPlayAClipOnlyOverOneOfLowerPriority() throws Exception {
        boolean sound = SettingsStore.isSoundOn();
        SettingsStore.setSoundOn(true);
        MMAPIGameEffects effects = new MMAPIGameEffects();
        // players gives the effect object's six players. The strings below list, by index, whether
        // each one is STARTED.
        Player[] players = players(effects);
        assertEquals("[false, false, false, false, false, false]", started(players));
        effects.play(GameEffects.SOUND_EXPLOSION);
        assertEquals("[false, true, false, false, false, false]", started(players));
        // Shot and jingle rank at or below the explosion, so neither starts while it plays.
        effects.play(GameEffects.SOUND_SHOT);
        effects.play(GameEffects.SOUND_JINGLE);
        assertEquals("equal and lower are dropped", "[false, true, false, false, false, false]", started(players));
        // Lose ranks higher, so it takes over: index 1 stops and index 5 starts.
        effects.play(GameEffects.SOUND_LOSE);
        assertEquals("[false, false, false, false, false, true]", started(players));
        // onEnter stops whatever is playing.
        effects.onEnter();
        assertEquals("[false, false, false, false, false, false]", started(players));
        // With the sound flag off, play starts nothing; the saved flag is then put back.
        SettingsStore.setSoundOn(false);
        effects.play(GameEffects.SOUND_WIN);
        assertEquals("sound off", "[false, false, false, false, false, false]", started(players));
        SettingsStore.setSoundOn(sound);
    }

    private static String started(Player[] players) {
        boolean[] started = new boolean[players.length];
        // A player counts as started only in the STARTED state. Arrays.toString prints the result
        // in the same form as the expected strings.
        for (int i = 0; i < players.length; i++) started[i] = players[i].getState() == Player.STARTED;
        return Arrays.toString(started);
    }
}
