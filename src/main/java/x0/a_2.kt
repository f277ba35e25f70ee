package x0

import android.app.Activity
import java.util.concurrent.Executor
import java.util.function.Consumer

/** A window backend: [a] registers a consumer of an activity's layout info, [b] unregisters it. */
interface a_2 {
    fun a(activity: Activity, executor: Executor, consumer: Consumer<Any?>)

    fun b(consumer: Consumer<Any?>)
}
