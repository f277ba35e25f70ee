// Stand-in for Firebase's second delivery path (after a refused start, 402): starts the app's messaging service with the intent; the task holds the component that took it, or null.
package app.dispatch;

import android.content.Context;
import android.content.Intent;

import m2.PendingTask;

public final class IntentHandlerFactory {
    public static PendingTask start(Context context, Intent intent, boolean shouldRetry) {
        PendingTask task = new PendingTask();
        task.setResult(context.startService(intent));
        return task;
    }
}
