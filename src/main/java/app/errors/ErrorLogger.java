/*
 * Logs at error level under the tag WebViewBridge. String.valueOf turns a null message into
 * "null".
 */
package app.errors;

import android.util.Log;

public final class ErrorLogger {
    public static void log(Throwable error) {
        Log.e("WebViewBridge", String.valueOf(error.getMessage()), error);
    }
}
