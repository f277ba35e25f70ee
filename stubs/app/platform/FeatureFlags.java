// Stand-in for Play services' platform-version check: true from Android O (API 26), where a background service start can be refused.
package app.platform;

import android.os.Build;

public final class FeatureFlags {
    public static boolean isEnabled() {
        return Build.VERSION.SDK_INT >= 26;
    }
}
