package x0

import android.app.Activity
import java.util.concurrent.Executor
import java.util.function.Consumer

/**
 * A window backend: [registerLayoutChangeCallback] registers a consumer of an activity's layout
 * info, [unregisterLayoutChangeCallback] unregisters it.
 */
interface WindowBackend {
    fun registerLayoutChangeCallback(activity: Activity, executor: Executor, consumer: Consumer<Any?>)

    fun unregisterLayoutChangeCallback(consumer: Consumer<Any?>)
}
