package storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Storage of the push E2E keys, where the push service reads them.
 */
public final class PrefsStorage {
    /**
     * Replaces the stored keys in the "overlink_e2e" preferences with these, one string per key id.
     */
    public static void saveE2eKeys(Context context, LinkedHashMap<String, String> keys) throws IOException {
        SharedPreferences.Editor editor = context.getSharedPreferences("overlink_e2e", 0).edit().clear();
        for (Map.Entry<String, String> entry : keys.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        if (!editor.commit()) {
            throw new IOException("overlink_e2e could not be written");
        }
    }
}
