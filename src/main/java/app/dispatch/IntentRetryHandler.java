/*
 * Passes a task result through unchanged unless a feature flag is on and the result is 402. In
 * that case it starts intent handling again through IntentHandlerFactory, using the stored
 * context, intent and retry flag.
 */
package app.dispatch;

import androidx.lifecycle.DeliveryResultCode;

import android.content.Context;
import android.content.Intent;

import app.concurrent.DirectExecutor;
import app.platform.FeatureFlags;
import app.tasks.ResponseData;
import app.tasks.ResultInterceptor;

public final class IntentRetryHandler implements ResultInterceptor {
    public final Context context;
    public final Intent intent;
    public final boolean shouldRetry;

    public IntentRetryHandler(Context context, Intent intent, boolean shouldRetry) {
        this.context = context;
        this.intent = intent;
        this.shouldRetry = shouldRetry;
    }

    @Override  // app.tasks.ResultInterceptor
    public final Object handleResponse(ResponseData response) {
        // A 402 result is delivered a second time through IntentHandlerFactory.
        if(!FeatureFlags.isEnabled() || ((Integer)response.getResult()).intValue() != 402) {
            return response;
        }
        // The restarted task is continued with DeliveryResultCode(0x13) on a DirectExecutor, and
        // that continuation replaces the original response.
        return IntentHandlerFactory.start(this.context, this.intent, this.shouldRetry).continueWith(new DirectExecutor(), new DeliveryResultCode(0x13));
    }
}
