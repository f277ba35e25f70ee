// Stand-in for the Flutter embedding's activity binding: its activity and result listeners, and the
// activity result it hands to them.
package app.embedding;

import android.app.Activity;
import android.content.Intent;

import app.fileselector.ResultListener;
import app.plugin.ActivityBinding;

import java.util.ArrayList;
import java.util.List;

public final class ActivityBindingImpl implements ActivityBinding {
    public final Activity activity;
    public final List<ResultListener> resultListeners = new ArrayList<>();

    public ActivityBindingImpl(Activity activity) {
        this.activity = activity;
    }

    /** True when a listener took the result; listeners may leave during the call. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        for (ResultListener listener : new ArrayList<>(resultListeners)) {
            handled = listener.onActivityResult(requestCode, resultCode, data) || handled;
        }
        return handled;
    }
}
