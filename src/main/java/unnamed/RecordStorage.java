package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Key/value records in a named RMS record store: each record holds its key, then its value.
 */
public final class RecordStorage {

    /**
     * Stores the value under the key, replacing an older value.
     */
    public static void save(String store, String key, byte[] value) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // writeUTF puts a 2-byte length before the key bytes, and load skips 2 plus that
            // length.
            out.writeUTF(key);
            out.write(value);
            byte[] record = bytes.toByteArray();
            // RMS record ids start at 1, so 0 from find means no record.
            int id = find(rs, key);
            if (id > 0) {
                rs.setRecord(id, record, 0, record.length);
            } else {
                rs.addRecord(record, 0, record.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            // DebugLog saves through here, so the error is only printed
            e.printStackTrace();
        }
    }

    /**
     * Returns the value stored under the key, or null.
     */
    public static byte[] load(String store, String key) {
        try {
            // Opening with create set gives an empty store on the first load instead of an
            // exception.
            RecordStore rs = RecordStore.openRecordStore(store, true);
            int id = find(rs, key);
            byte[] value = null;
            if (id > 0) {
                byte[] record = rs.getRecord(id);
                // The key's length prefix and bytes are skipped: key "name0" takes 2 + 5 bytes.
                int skip = 2 + new DataInputStream(new ByteArrayInputStream(record)).readUnsignedShort();
                value = new byte[record.length - skip];
                System.arraycopy(record, skip, value, 0, value.length);
            }
            rs.closeRecordStore();
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores each value, as UTF-8 text, under the key at the same index.
     */
    public static void save(String store, String[] keys, String[] values) {
        // Every key opens and closes the store again. values needs at least as many entries as
        // keys.
        for (int i = 0; i < keys.length; ++i) {
            try {
                save(store, keys[i], values[i].getBytes("UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the text stored under each key; null where nothing is stored.
     */
    public static String[] load(String store, String[] keys) {
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; ++i) {
            byte[] value = load(store, keys[i]);
            try {
                // A stored empty value comes back as an empty string, not null.
                values[i] = value == null ? null : new String(value, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return values;
    }

    private static int find(RecordStore rs, String key) throws Exception {
        // Every record is read to compare keys. RMS gives no enumeration order, so with duplicate
        // keys any one may match.
        RecordEnumeration records = rs.enumerateRecords(null, null, false);
        try {
            while (records.hasNextElement()) {
                int id = records.nextRecordId();
                if (new DataInputStream(new ByteArrayInputStream(rs.getRecord(id))).readUTF().equals(key)) {
                    return id;
                }
            }
            return 0;
        } finally {
            // destroy frees the enumeration even when a read throws.
            records.destroy();
        }
    }
}
