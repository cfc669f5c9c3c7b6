/**
 * Defines sound modes as int constants assigned in a static block, and a static message that every
 * instance shares and that starts empty. The enter, exit and play methods have empty bodies, so
 * calling them on a plain GameEffects changes nothing.
 */
class GameEffects {
    private static int enumCounter;
    public static final int SOUND_JINGLE;
    public static final int SOUND_EXPLOSION;
    public static final int SOUND_SHOT;
    public static final int SOUND_POWERUP;
    public static final int SOUND_WIN;
    public static final int SOUND_LOSE;
    public static final int SOUND_COUNT;

    public static String message;

    static {
        // Values follow declaration order, 0 to 5, and SOUND_COUNT is 6. Reordering these lines
        // renumbers the modes.
        enumCounter = 0;
        SOUND_JINGLE = enumCounter++;
        SOUND_EXPLOSION = enumCounter++;
        SOUND_SHOT = enumCounter++;
        SOUND_POWERUP = enumCounter++;
        SOUND_WIN = enumCounter++;
        SOUND_LOSE = enumCounter++;
        SOUND_COUNT = enumCounter;
        message = "";
    }

    public GameEffects() {
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    /**
     * Callers pass one of the SOUND_ constants, but the body never reads sound, so any int is
     * accepted.
     */
    public void play(int sound) {
    }

    public void play() {
    }
}
