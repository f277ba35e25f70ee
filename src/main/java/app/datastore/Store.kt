package app.datastore

import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow

/**
 * A data store on [scope]: [read] gives its first data, [write] stores an update's data before it
 * is cached, [cache] holds the current state and [actor] applies updates one at a time. When the
 * scope ends the cache turns final.
 */
class Store(val scope: CoroutineScope, val read: suspend () -> Any?, val write: suspend (Any?) -> Unit) {
    val cache = StoreCache()
    val actor = StoreActor(this)
    val collectors = AtomicInteger()

    val data: Flow<Any?> = flow { StoreCoroutine(this@Store)(this) }

    init {
        scope.coroutineContext[Job]?.invokeOnCompletion { cause ->
            val end = CancellationException("Store scope ended", cause)
            cache.stateFlow.value = FinalState(end)
            actor.messageQueue.cancel(end)
        }
    }

    suspend fun updateData(transform: suspend (Any?) -> Any?): Any? =
        coroutineScope { StoreCoroutine(this@Store, transform)(this) }
}

class StoreCache {
    val stateFlow = MutableStateFlow<State>(InitialState)

    fun currentState(): State = stateFlow.value
}

/**
 * Queued updates in [messageQueue], the count of messages still to handle in [remainingMessages],
 * and [scope], the scope the consumer runs on. A message left in the queue when the scope ends is cancelled.
 */
class StoreActor(val store: Store) {
    val messageQueue = Channel<Any?>(Channel.UNLIMITED) { (it as UpdateMessage).ack.cancel() }
    val remainingMessages = AtomicInteger(0)
    val scope: CoroutineScope get() = store.scope
}

class UpdateMessage(
    val transform: suspend (Any?) -> Any?,
    val ack: CompletableDeferred<Any?>,
    val lastState: State,
    val callerContext: CoroutineContext,
)
