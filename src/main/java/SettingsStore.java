import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SettingsStore {

    private static final byte[] flagBytes = new byte[]{70, 84};
    private static RecordStore store = null;
    private static boolean firstFlag;
    private static boolean secondFlag;
    private static boolean firstLoaded = false;
    private static boolean secondLoaded = false;

    /**
     * Caches only a successful read; after a failure it returns false and retries on the next
     * call.
     */
    public static boolean isFirstFlag() {
        if (!firstLoaded) {
            try {
                firstFlag = readFlag(1);
                firstLoaded = true;
            } catch (Exception e) {
                return false;
            }
        }
        return firstFlag;
    }

    /**
     * A failed write is ignored and the cached value is still set, but firstLoaded is not set, so
     * the next read still goes to the store.
     */
    public static void setFirstFlag(boolean value) {
        try {
            writeFlag(1, value);
        } catch (Exception e) {

        }
        firstFlag = value;
    }

    public static boolean isSecondFlag() {
        if (!secondLoaded) {
            try {
                secondFlag = readFlag(2);
                secondLoaded = true;
            } catch (Exception e) {
                return false;
            }
        }
        return secondFlag;
    }

    public static void setSecondFlag(boolean value) {
        try {
            writeFlag(2, value);
        } catch (Exception e) {

        }
        secondFlag = value;
    }

    private static void ensureOpen() throws RecordStoreException {
        if (store == null) {
            store = RecordStore.openRecordStore("Settings", true);
        }

        // A new store gets records 1 and 2, one per flag, both holding flagBytes[0] (false).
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

    /**
     * A record that holds anything other than flagBytes[1] reads as false. If a store call throws,
     * the store stays open and is reused.
     */
    private static boolean readFlag(int index) throws RecordStoreException {
        if (index != 1 && index != 2) {
            return false;
        } else {
            ensureOpen();
            byte[] data = store.getRecord(index);
            boolean value = false;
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
