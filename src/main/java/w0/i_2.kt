package w0

import java.util.function.Consumer

/** Unregisters [listener] from the tracker's window backend. */
class i_2(val tracker: b_2, val listener: Consumer<Any?>) : () -> Unit {
    override fun invoke() {
        tracker.e.b(listener)
    }
}
