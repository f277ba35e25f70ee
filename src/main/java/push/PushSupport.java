package push;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Push helpers: the E2E keys stored by setE2eKeys, and notification texts cut to size.
 */
public final class PushSupport {
    /** Every stored key by its id, still base64. */
    public static Map<String, String> loadKeys(Context context) {
        HashMap<String, String> keys = new HashMap<>();
        for (Map.Entry<String, ?> entry : context.getSharedPreferences("overlink_e2e", 0).getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                keys.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return keys;
    }

    /** The fallback for a null or blank value; otherwise the trimmed value, at most max chars. */
    public static String clip(int max, String value, String fallback) {
        if (value == null || value.trim().isEmpty()) {
            return fallback;
        }
        String text = value.trim();
        return text.length() > max ? text.substring(0, max) : text;
    }
}
