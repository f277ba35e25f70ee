/*
 * Declares one callback, onIntent, that is handed an Android Intent.
 */
package dispatch;

import android.content.Intent;

public interface IntentReceiver {
    void onIntent(Intent intent);
}
