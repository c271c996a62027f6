// Stand-in for Google Play services' com.google.android.gms.wearable.DataMap: boolean entries, to and from bytes.
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds booleans only and writes its own layout (an int count, then a UTF key and a boolean per
 * entry); the real DataMap takes many value types and uses a different byte format.
 */
public class DataMap {

    private final Map<String, Boolean> entries = new LinkedHashMap<>();

    public void putBoolean(String key, boolean value) {
        entries.put(key, value);
    }

    public Object get(String key) {
        return entries.get(key);
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(entries.size());
            for (Map.Entry<String, Boolean> entry : entries.entrySet()) {
                out.writeUTF(entry.getKey());
                out.writeBoolean(entry.getValue());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static DataMap fromByteArray(byte[] bytes) {
        DataMap map = new DataMap();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            for (int i = in.readInt(); i > 0; i--) {
                map.entries.put(in.readUTF(), in.readBoolean());
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to convert data", e);
        }
        return map;
    }
}
