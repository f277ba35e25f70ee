// Stand-in for Firebase's notification-delegate calls (API 29): delegateToPlayServices lets Google Play services post the app's notifications, clearDelegate takes that back.
package androidx.lifecycle;

import android.app.NotificationManager;

public final class NotificationDelegates {
    public static void delegateToPlayServices(NotificationManager manager) {
        manager.setNotificationDelegate("com.google.android.gms");
    }

    public static void clearDelegate(NotificationManager manager) {
        manager.setNotificationDelegate(null);
    }
}
