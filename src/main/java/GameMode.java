class GameMode {
    private static int enumCounter;
    public static final int MODE_TITLE;
    public static final int MODE_GAME;
    public static final int MODE_SCORE;
    public static final int MODE_PAUSE;
    public static final int MODE_OVER;
    public static final int MODE_NAME;
    public static final int MODE_COUNT;

    public static String message;

    static {
        // Values follow declaration order, 0 to 5, and MODE_COUNT is 6. Reordering these lines
        // renumbers the modes.
        enumCounter = 0;
        MODE_TITLE = enumCounter++;
        MODE_GAME = enumCounter++;
        MODE_SCORE = enumCounter++;
        MODE_PAUSE = enumCounter++;
        MODE_OVER = enumCounter++;
        MODE_NAME = enumCounter++;
        MODE_COUNT = enumCounter;
        message = "";
    }

    /**
     * All hooks do nothing unless a subclass overrides them.
     */
    public GameMode() {
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public void onKey(int key) {
    }

    public void onUpdate() {
    }
}
