import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the real MIDlet once per test JVM on MicroEmulator's headless host, presses keys through
 * the canvas's key handlers with the host's key codes, and reads what the game paints.
 */
class GameHarness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    static final int LAMP = 49, NO_ACTION = 53;
    /** Key bits as NokiaGameScreen reports them: 1 << game action, and the soft keys. */
    static final int UP_BIT = 2, DOWN_BIT = 0x40, LEFT_BIT = 4, RIGHT_BIT = 0x20, FIRE_BIT = 0x100,
        SOFT1_BIT = 0x20000000;

    interface Check {
        boolean ok() throws Exception;
    }

    /** How long the title held before the main menu came up by itself. */
    static long titleMillis = -1;

    static synchronized void start() throws Exception {
        if (titleMillis >= 0) return;
        System.setProperty("java.awt.headless", "true");
        long begin = System.currentTimeMillis();
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
            "--propertiesjad", "target/game.jad", "Periode1"});
        await("the main menu", 30000, () -> menuIndex() == 6);
        titleMillis = System.currentTimeMillis() - begin;
    }

    static MIDlet midlet() {
        return (MIDlet) GameLoop.getGameHandler();
    }

    static NokiaGameScreen screen() {
        return (NokiaGameScreen) GameLoop.getCanvas();
    }

    static DisplayAccess host() {
        return MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess();
    }

    /**
     * Polls until the check holds, then lets a frame pass: a screen takes the keys of its first
     * frame twice (through the menu and through the objects), so keys wait for the second.
     */
    static void await(String what, long millis, Check check) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
        Thread.sleep(200);
    }

    static void await(String what, Check check) throws Exception {
        await(what, 10000, check);
    }

    /** Presses and releases a key. The press is read on a later frame, so taps are paced. */
    static void tap(int key) throws Exception {
        screen().keyPressed(key);
        screen().keyReleased(key);
        Thread.sleep(250);
    }

    /** The index of the menu among the objects: 6 on the main menu, 4 level menu, 2 briefing. */
    static int menuIndex() {
        Element[] objects = GameLoop.getObjects();
        for (int i = 0; i < GameLoop.getObjectCount(); i++)
            if (objects[i] instanceof OptionMenu) return i;
        return -1;
    }

    static boolean onMainMenu() {
        return menuIndex() == 6 && GameLoop.getPlayer() == null;
    }

    static void toMainMenu() throws Exception {
        for (int i = 0; i < 4 && !onMainMenu(); i++) tap(SOFT1);
        await("the main menu", GameHarness::onMainMenu);
    }

    /** Chooses a row of the main menu with FIRE. */
    static void choose(int row) throws Exception {
        toMainMenu();
        for (int i = 0; i < row; i++) tap(DOWN);
        tap(FIRE);
    }

    /** Plays the level of the level menu's row, through its briefing. */
    static void startLevel(int row) throws Exception {
        choose(0);
        await("the level menu", () -> menuIndex() == 4);
        for (int i = 0; i < row; i++) tap(DOWN);
        tap(FIRE);
        await("the briefing", () -> menuIndex() == 2);
        tap(FIRE);
        await("the level", 20000, () -> GameLoop.getPlayer() != null && GameLoop.getObjectCount() > 0);
    }

    static Element find(int kind) {
        Element[] objects = GameLoop.getObjects();
        for (int i = GameLoop.getObjectCount() - 1; i >= 0; i--)
            if (objects[i].getKind() == kind) return objects[i];
        return null;
    }

    static boolean present(Element element) {
        for (int i = 0; i < GameLoop.getObjectCount(); i++)
            if (GameLoop.getObjects()[i] == element) return true;
        return false;
    }

    static Enemy boss() {
        for (int kind : new int[] {15, 22, 25, 26}) {
            Element boss = find(kind);
            if (boss instanceof Enemy) return (Enemy) boss;
        }
        return null;
    }

    /**
     * Destroys the boss through hit() while it is still far ahead (neither updated nor
     * painted, so the game thread does not see it change), then scrolls to it at the level's end.
     */
    static void destroyBoss() throws Exception {
        boss().hit(10000);
        TileMap level = GameLoop.getLevel();
        int end = level.getMapWidth() * level.getTileWidth() - 216;
        await("the level's end", 20000, () -> {
            // the ship's own scroll step may overwrite the jump once
            if (GameLoop.getLevelScrollX() < end) level.setScroll(end, 0);
            return GameLoop.getPlayer() == null;
        });
    }

    /** The health segments that the ship's HUD paints (the first row of its images). */
    static int health() {
        List<String> drawn = painted(GameLoop.getPlayer());
        String row = drawn.get(0).split(",")[1];
        int n = 0;
        for (String s : drawn) if (s.endsWith("," + row)) n++;
        return n;
    }

    /** Presses the command of the current screen through the host. */
    static void command(String label) {
        DisplayAccess host = host();
        for (Object ui : host.getCurrentUI().getCommandsUI())
            if (((CommandUI) ui).getCommand().getLabel().equals(label)) {
                host.commandAction(((CommandUI) ui).getCommand(), host.getCurrent());
                return;
            }
        throw new AssertionError("no command " + label);
    }

    /** The clips of a MMAPIGameEffects, which keeps them to itself. */
    static Player[] players(GameEffects effects) throws Exception {
        java.lang.reflect.Field field = MMAPIGameEffects.class.getDeclaredField("players");
        field.setAccessible(true);
        return (Player[]) field.get(effects);
    }

    static byte[] record(String store, int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return rs.getRecord(id);
        } finally {
            rs.closeRecordStore();
        }
    }

    /** What g receives, as "x,y" for images and the text of strings. */
    static Graphics recorder(final List<String> out) {
        return new Graphics() {
            public void drawImage(Image img, int x, int y, int anchor) { out.add(x + "," + y); }
            public void drawString(String s, int x, int y, int anchor) { out.add(s); }
            public void drawLine(int x1, int y1, int x2, int y2) {}
            public void fillRect(int x, int y, int w, int h) {}
            public void setColor(int rgb) {}
            public void setFont(javax.microedition.lcdui.Font font) {}
            public void setClip(int x, int y, int w, int h) {}
            public void clipRect(int x, int y, int w, int h) {}
            public int getClipX() { return 0; }
            public int getClipY() { return 0; }
            public int getClipWidth() { return 176; }
            public int getClipHeight() { return 220; }
        };
    }

    static List<String> painted(Element element) {
        List<String> out = new ArrayList<String>();
        element.paint(recorder(out));
        return out;
    }

    /** Everything the current screen's objects paint, joined by '|'. */
    static String screenText() {
        StringBuilder sb = new StringBuilder();
        Element[] objects = GameLoop.getObjects();
        for (int i = 0; i < GameLoop.getObjectCount(); i++)
            for (String s : painted(objects[i])) sb.append(s).append('|');
        return sb.toString();
    }

    /** Whether the screen shows the text, which may be wrapped over several lines. */
    static boolean shows(String text) {
        return screenText().replace("|", "").contains(text);
    }
}
