/*
 * Filters activity results by request code. On a match it removes itself from the
 * ActivityBindingImpl's listener list, forwards the result code and intent to its ResultCallback,
 * and returns true. Any other code returns false and leaves it registered.
 */
package app.fileselector;

import android.content.Intent;

import app.bridge.AppBridge;
import app.embedding.ActivityBindingImpl;
import app.result.ResultCallback;

/**
 * Hands the activity result for its request code to the callback, once, then leaves the binding.
 */
public final class ResultListener {
    public final AppBridge bridge;
    public final int requestCode;
    public final ResultCallback callback;

    public ResultListener(AppBridge bridge, int requestCode, ResultCallback callback) {
        this.bridge = bridge;
        this.requestCode = requestCode;
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            return false;
        }
        ((ActivityBindingImpl) bridge.target).resultListeners.remove(this);
        callback.onResult(resultCode, data);
        return true;
    }
}
