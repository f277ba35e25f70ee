/*
 * Records the proxy retention flag in shared preferences when a task succeeds; the context and
 * flag are captured at construction, and the success result itself is ignored.
 */
package app.dispatch;

import android.content.Context;

import app.tasks.SuccessListener;

public final class RetentionCallback implements SuccessListener {
    public final Context context;
    public final boolean retain;

    // Saves the retention flag once the listener is called.
    public RetentionCallback(Context context, boolean retain) {
        this.context = context;
        this.retain = retain;
    }

    @Override
    public void onSuccess(Object result) {
        PrefsHelper.prefs(context).edit().putBoolean("proxy_retention", retain).apply();
    }
}
