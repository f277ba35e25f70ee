package notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.pigeon.codec.MethodChannel;

import java.util.LinkedHashMap;

/**
 * Glue between tapped push notifications and the notifications channel.
 */
public final class NotificationUtils {
    /** The notifications channel while the engine is attached. */
    public static MethodChannel channel;

    /** True between MainActivity's onStart and onStop; pushes are not shown meanwhile. */
    public static boolean foreground;

    /**
     * The push data that a tapped notification put in the "overlink_push_event" extra, or null
     * for any other intent.
     */
    public static LinkedHashMap<String, Object> extractNotification(Context context, Intent intent) {
        Bundle event = intent.getBundleExtra("overlink_push_event");
        if (event == null) {
            return null;
        }
        LinkedHashMap<String, Object> data = new LinkedHashMap<>();
        for (String key : event.keySet()) {
            data.put(key, event.get(key));
        }
        return data;
    }
}
