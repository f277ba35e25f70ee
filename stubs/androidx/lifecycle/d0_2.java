// Stand-in for Firebase's notification-delegate calls (API 29): p lets Google Play services post the app's notifications, z takes that back.
package androidx.lifecycle;

import android.app.NotificationManager;

public final class d0_2 {
    public static void p(NotificationManager manager) {
        manager.setNotificationDelegate("com.google.android.gms");
    }

    public static void z(NotificationManager manager) {
        manager.setNotificationDelegate(null);
    }
}
