package w0

import java.util.function.Consumer

/** Unregisters [listener] from the tracker's window backend. */
class UnregisterListener(val tracker: WindowInfoTracker, val listener: Consumer<Any?>) : () -> Unit {
    override fun invoke() {
        tracker.windowBackend.unregisterLayoutChangeCallback(listener)
    }
}
