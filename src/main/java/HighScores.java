/*
 * Keeps a five-entry high score table and a level byte in the single record of the RMS store
 * "Score", mirrored in a static 161-byte buffer. Reads load the record once; each save writes the
 * whole buffer back. The store is opened and closed around each access with a reference count.
 * This lets openStore write the default entries through setEntry's own save while it is still
 * open.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class HighScores {
    private static RecordStore store = null;
    private static int openCount = 0;
    private static boolean loaded = false;
    /**
     * Five 32-byte entries (four score bytes, a length byte and up to 27 name bytes) followed by
     * the level byte at offset 160.
     */
    private static byte[] recordData = new byte[5 * 32 + 1];
    private static final String[] playerNames = new String[]{
            "Jens", "William", "Popowitsch", "Bora Bora", "Nasi"
    };
    private static final int[] playerScores = new int[]{
            6500, 5000, 2500, 1000, 500
    };

    public static int getLevel() {
        loadRecord();
        return recordData[5 * 32 + 0];
    }

    public static void setLevel(int level) {
        recordData[5 * 32 + 0] = (byte) level;
        saveRecord();
    }

    /**
     * rank must be 0 to 4. The result joins four 7-bit parts, so bytes 0, 0, 50, 100 give 50 * 128
     * + 100 = 6500.
     */
    public static int getScore(int rank) {
        int index = rank * 32;
        loadRecord();
        return (recordData[index + 0] << 21) |
                (recordData[index + 1] << 14) |
                (recordData[index + 2] << 7) |
                (recordData[index + 3]);
    }

    public static String getName(int rank) {
        int index = rank * 32;
        loadRecord();
        if (recordData[index + 4] != 0) {
            return new String(recordData, index + 5, recordData[index + 4]);
        }
        return new String("");
    }

    /**
     * Inserts at rank, shifting the lower entries down one slot and dropping the last; with rank 4
     * nothing moves. Scores keep only their low 28 bits and names their first 27 bytes. Leftover
     * bytes from an older, longer name remain but are ignored by getName.
     */
    public static void setEntry(int rank, int score, String name, boolean save) {
        int index = rank * 32;

        // make room for new record
        System.arraycopy(recordData, index, recordData, index + 32, (5 - rank - 1) * 32);

        // write score as four 7-bit parts, then the name
        recordData[index + 0] = (byte) ((score >> 21) & 0x7f);
        recordData[index + 1] = (byte) ((score >> 14) & 0x7f);
        recordData[index + 2] = (byte) ((score >> 7) & 0x7f);
        recordData[index + 3] = (byte) (score & 0x7f);

        byte[] by = name.getBytes();
        int len = by.length > 27 ? 27 : by.length;
        recordData[index + 4] = (byte) len;
        for (int j = 0; j < len; j++) {
            recordData[index + 5 + j] = by[j];
        }

        if (save) {
            saveRecord();
        }
    }

    private static void openStore() throws RecordStoreException {
        openCount++;
        if (store == null) {
            store = javax.microedition.rms.RecordStore.openRecordStore("Score", true);
        }
        // A new store gets one zeroed record, which becomes record 1. The defaults are inserted at
        // ranks 0 to 4 in order, and only the last insert saves; that save re-enters openStore
        // with the count at 2, so the store stays open.
        if (store.getNumRecords() == 0) {
            // initialize the store with 5 default high scores
            for (int i = 0; i < recordData.length; i++) {
                recordData[i] = 0;
            }
            store.addRecord(recordData, 0, recordData.length);

            // initialize high score list
            for (int i = 0; i < 4; i++) {
                setEntry(i, playerScores[i], playerNames[i], false);
            }
            setEntry(4, playerScores[4], playerNames[4], true);
        }
    }

    private static void closeStore() throws RecordStoreException {
        openCount--;
        if ((openCount == 0) && (store != null)) {
            store.closeRecordStore();
            store = null;
        }
    }

    private static void saveRecord() {
        try {
            openStore();
            store.setRecord(1, recordData, 0, recordData.length);
        } catch (RecordStoreException e) {
        } finally {
            try { closeStore(); } catch (RecordStoreException e) {}
        }
    }

    /**
     * A failed read leaves loaded false, so the next call tries again.
     */
    private static void loadRecord() {
        if (loaded) {
            return;
        }
        try {
            openStore();
            store.getRecord(1, recordData, 0);
        } catch (RecordStoreException e) {
            return;
        } finally {
            try { closeStore(); } catch (RecordStoreException e) {}
        }
        loaded = true;
    }
}
