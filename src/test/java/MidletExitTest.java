/*
 * Chooses main menu row 5, waits until the emulator holds no MIDlet context for the MIDlet, then
 * checks that the game loop has no objects and no level left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 7. Exit ends the MIDlet, so GameSuite runs this last. */
public class MidletExitTest extends GameHarness {

    @BeforeClass
    public static void startMidlet() throws Exception {
        start();
    }

    @Test
    public void exitDestroysTheGameAndEndsTheMidlet() throws Exception {
        choose(5);
        await("the MIDlet's end", () -> MIDletBridge.getMIDletContext(midlet()) == null);
        assertEquals(0, GameLoop.getObjectCount());
        assertNull(GameLoop.getLevel());
    }
}
