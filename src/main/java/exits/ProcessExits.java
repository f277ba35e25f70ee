package exits;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;

/**
 * The process exit history (API 30 or higher).
 */
public final class ProcessExits {
    /** Every recorded exit of the package's processes, newest first. */
    public static Iterable<ApplicationExitInfo> historicalExits(ActivityManager manager, String packageName) {
        return manager.getHistoricalProcessExitReasons(packageName, 0, 0);
    }
}
