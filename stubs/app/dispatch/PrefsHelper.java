// Stand-in for Firebase messaging's own preferences: the file holding its proxy flags.
package app.dispatch;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHelper {
    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.firebase.messaging", 0);
    }
}
