/*
 * Keeps the music and sound on/off flags in a two-record store, record 1 for music and record 2
 * for sound, each one byte long. Every read or write opens the store, creating both records if it
 * is empty, then closes it again. Each getter caches its value after the first successful read.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SettingsStore {

    /**
     * The byte at index 1 stands for on and index 0 for off; new records start as off.
     */
    private static final byte[] flagBytes = new byte[]{70, 84};
    private static RecordStore store = null;
    private static boolean musicOn;
    private static boolean soundOn;
    private static boolean musicLoaded = false;
    private static boolean soundLoaded = false;

    public static boolean isMusicOn() {
        if (!musicLoaded) {
            try {
                musicOn = readFlag(1);
                musicLoaded = true;
            } catch (Exception e) {
                // A failed read returns false without caching, so the next call tries the store
                // again.
                return false;
            }
        }
        return musicOn;
    }

    /**
     * A failed write is ignored and the cached value is still set, but musicLoaded is not set, so
     * the next read still goes to the store.
     */
    public static void setMusicOn(boolean value) {
        try {
            writeFlag(1, value);
        } catch (Exception e) {

        }
        musicOn = value;
    }

    public static boolean isSoundOn() {
        if (!soundLoaded) {
            try {
                soundOn = readFlag(2);
                soundLoaded = true;
            } catch (Exception e) {
                return false;
            }
        }
        return soundOn;
    }

    public static void setSoundOn(boolean value) {
        try {
            writeFlag(2, value);
        } catch (Exception e) {

        }
        soundOn = value;
    }

    private static void ensureOpen() throws RecordStoreException {
        if (store == null) {
            store = RecordStore.openRecordStore("Settings", true);
        }

        // Record IDs in a fresh store begin at 1, so these two adds give the IDs 1 and 2 that
        // readFlag and writeFlag use.
        if (store.getNumRecords() == 0) {
            store.addRecord(flagBytes, 0, 1);
            store.addRecord(flagBytes, 0, 1);
        }
    }

    private static void closeStore() throws RecordStoreException {
        if (store != null) {
            store.closeRecordStore();
            store = null;
        }
    }

    private static boolean readFlag(int index) throws RecordStoreException {
        if (index != 1 && index != 2) {
            return false;
        } else {
            ensureOpen();
            byte[] data = store.getRecord(index);
            boolean value = false;
            // Any record whose length is not exactly one byte reads as off.
            if (data != null && data.length == 1) {
                value = data[0] == flagBytes[1];
            }

            closeStore();
            return value;
        }
    }

    public static void writeFlag(int index, boolean value) throws RecordStoreException {
        if (index != 1 && index != 2) {
            return;
        } else {
            ensureOpen();
            store.setRecord(index, flagBytes, value ? 1 : 0, 1);
            closeStore();
        }
    }

}
