package w0

import android.app.Activity
import app.datastore.StoreCoroutine
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Tracks window layout info through the window backend [e]. */
class b_2(val e: x0.a_2) {
    fun windowLayoutInfo(activity: Activity): Flow<Any?> = callbackFlow { StoreCoroutine(this@b_2, activity, 5)(this) }
}
