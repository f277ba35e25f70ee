package r4

import java.util.function.Consumer
import kotlinx.coroutines.channels.SendChannel

/** Kind 1 sends each layout info it gets into [target], a channel. */
class ChannelSendConsumer(val kind: Int, val target: Any?) : Consumer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun accept(info: Any?) {
        (target as SendChannel<Any?>).trySend(info)
    }
}
