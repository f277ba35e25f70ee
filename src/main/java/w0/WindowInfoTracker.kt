package w0

import android.app.Activity
import app.datastore.StoreCoroutine
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Tracks window layout info through the window backend [windowBackend]. */
class WindowInfoTracker(val windowBackend: x0.WindowBackend) {
    fun windowLayoutInfo(activity: Activity): Flow<Any?> = callbackFlow { StoreCoroutine(this@WindowInfoTracker, activity, 5)(this) }
}
