package io.flutter.view;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/**
 * The app's notification channels and the API 26+ calls made on them, kept out of the callers so
 * those load on older versions.
 */
public final class NotificationChannels {
    public static final String VOICE_CHANNEL = "overlink_voice";
    public static final String CALL_CHANNEL = "overlink_incoming_calls";

    /** The message or call channel with its user-visible name, at high importance. */
    public static NotificationChannel channel(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static Notification.Builder builder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    /** The notification goes away on its own after timeoutMs. */
    public static void setTimeout(Notification.Builder builder, long timeoutMs) {
        builder.setTimeoutAfter(timeoutMs);
    }

    /** The ongoing voice call channel: shown quietly, since it lasts the whole call. */
    public static NotificationChannel voiceChannel() {
        return new NotificationChannel(VOICE_CHANNEL, "Sesli görüşme", NotificationManager.IMPORTANCE_LOW);
    }

    public static void quiet(NotificationChannel channel) {
        channel.setShowBadge(false);
        channel.setSound(null, null);
    }

    public static Notification.Builder voiceBuilder(Context context) {
        return new Notification.Builder(context, VOICE_CHANNEL);
    }

    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    /** The incoming call channel, shared with call pushes. */
    public static NotificationChannel callChannel() {
        return channel(CALL_CHANNEL, "Gelen aramalar");
    }

    public static Notification.Builder callBuilder(Context context) {
        return builder(context, CALL_CHANNEL);
    }

    /** From API 26 the importance comes from the channel, so the builder is tied to it. */
    public static void useCallChannel(Notification.Builder builder) {
        builder.setChannelId(CALL_CHANNEL);
    }
}
