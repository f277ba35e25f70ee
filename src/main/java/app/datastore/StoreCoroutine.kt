/*
 * A single suspend function object dispatches on caseIndex to one of several behaviours, casting
 * its captured values and the argument p1 to whatever that case needs. Case 0 reads a Store's
 * current state on the store's scope context, then streams later data values from the cache's
 * state flow. Case 1 queues an update message for the store's actor and suspends until that
 * message is acknowledged. The remaining cases write an encoded list as a string preference,
 * forward a ChannelFlow through a producer, write a Long preference, and turn window layout
 * callbacks into a producer channel. The one-Store constructor selects case 0, and the
 * Store-and-transform constructor selects case 1.
 */
package app.datastore

import android.app.Activity
import h5.SharedPreferencesPlugin
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.withContext

/**
 * A suspend block whose behaviour is picked by [caseIndex]; each index reads its own
 * captured values.
 */
class StoreCoroutine(val captured: Any?, val captured1: Any?, val captured2: Any?, val caseIndex: Int) : suspend (Any?) -> Any? {

    /**
     * Leaves captured1 null, so it only suits indices whose case never reads captured1, which is
     * every index except 2 and 4.
     */
    constructor(captured: Any?, captured2: Any?, caseIndex: Int) : this(captured, null, captured2, caseIndex)

    constructor(store: Store) : this(null, null, store, 0)

    constructor(store: Store, transform: suspend (Any?) -> Any?) : this(transform, null, store, 1)

    @Suppress("UNCHECKED_CAST")
    @OptIn(InternalCoroutinesApi::class, ExperimentalCoroutinesApi::class, DelicateCoroutinesApi::class)
    override suspend operator fun invoke(p1: Any?): Any? {
        // The index is fixed at construction, and any value outside 0 to 4 falls into the
        // window-layout branch.
        when (caseIndex) {
            0 -> {
                val store = captured2 as Store
                val collector = p1 as FlowCollector<Any?>
                // StoreStep mode 2 runs on the store's own scope context. A DataState value is
                // emitted at once, a FinalState ends the flow with no values, and a FailedState
                // rethrows its failure.
                val state = withContext(store.scope.coroutineContext, StoreStep<State>(store, null, 2))
                when (state) {
                    is DataState -> collector.emit(state.value)
                    is InitialState -> {
                        error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                        return null
                    }
                    is FailedState -> throw state.failure
                    is FinalState -> return Unit
                    is VersionState -> {
                        error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                        return null
                    }
                }
                val stateFlow = store.cache.stateFlow as StateFlow<State>
                val startChain = stateFlow.onStart(StoreStep(store, null, 0))
                val stateChain = startChain.takeWhile(StateStep(2, null))
                // The already emitted state is handed to the dropWhile step. After that,
                // KeyMapCollector mode 0 unwraps each remaining state into its value or rethrows a
                // FailedState's failure.
                val dataChain = stateChain.dropWhile(DataStep(state, null, 0))
                val values = flow { dataChain.collect(KeyMapCollector(this, 0)) }
                // FinishStep runs when collection ends, whether it ends normally, by an error or
                // by cancellation.
                val finished = values.onCompletion(FinishStep(store, null))
                collector.emitAll(finished)
                return Unit
            }
            1 -> {
                val store = captured2 as Store
                val scope = p1 as CoroutineScope
                val ack = CompletableDeferred<Any?>()
                val current = store.cache.currentState()
                // A DataState is reduced to a VersionState holding only its version, so the
                // message records which version the update started from without keeping the value.
                val lastState = if (current is DataState) VersionState(current.version) else current
                val message = UpdateMessage(captured as suspend (Any?) -> Any?, ack, lastState, scope.coroutineContext)
                val actor = store.actor
                // trySend never suspends. A closed queue rethrows its closing cause, or a
                // ClosedSendChannelException if it was closed without one.
                val result = actor.messageQueue.trySend(message)
                if (result.isClosed) {
                    val cause = result.exceptionOrNull()
                    throw cause ?: ClosedSendChannelException("Channel was closed normally")
                }
                if (result.isSuccess) {
                    // Only the first pending message starts the consumer.
                    if (actor.remainingMessages.getAndIncrement() == 0) {
                        actor.scope.launch(block = ScopedBlock(actor, null, 4))
                    }
                    // The caller stays suspended until whoever handles the message completes ack,
                    // and ack's result or failure becomes this call's outcome.
                    return ack.await()
                }
                error("Check failed.")
                return null
            }
            2 -> {
                val target = captured as SharedPreferencesPlugin
                // The encoded list gets a fixed marker prefix and is then stored as a string under
                // the key held in captured2.
                val text = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu" + target.listEncoder.encode(captured1 as List<*>)
                val key = captured2 as String
                SharedPreferencesPlugin.setString(target, key, text)
                return Unit
            }
            3 -> {
                val scope = p1 as CoroutineScope
                val collector = captured as FlowCollector<Any?>
                val channelFlow = captured2 as ChannelFlow<Any?>
                val context = channelFlow.context
                val requested = channelFlow.capacity
                // -3 is replaced by -2, which kotlinx.coroutines reads as Channel.BUFFERED. For
                // example, a flow built with capacity -3 gets the default buffer here, while any
                // other value passes through unchanged.
                val capacity = if (requested == -3) -2 else requested
                val block = ScopedBlock(channelFlow, null, 5)
                val combined = scope.newCoroutineContext(context)
                val dispatcher = Dispatchers.Default
                // Add the default dispatcher when the context has no interceptor.
                val producerContext = if (combined !== dispatcher && combined[ContinuationInterceptor] == null) combined + dispatcher else combined
                // Starting ATOMIC means the producer cannot be cancelled before its block begins.
                // emitAll then drains the channel into the collector.
                val producer = scope.produce<Any?>(producerContext, capacity, CoroutineStart.ATOMIC, null, block)
                collector.emitAll(producer)
                return Unit
            }
            4 -> {
                val holder = captured as o3.PreferencesHolder
                val key = captured1 as e0.PreferencesKey
                val value = captured2 as Long
                // The result of edit is returned as this call's value.
                return c2.PreferencesEdit.edit(holder.store, h5.PutPreference(key, value, null, 1))
            }
            else -> {
                val tracker = captured as w0.WindowInfoTracker
                val channel = p1 as ProducerScope<Any?>
                val listener = r4.ChannelSendConsumer(1, channel)
                tracker.windowBackend.registerLayoutChangeCallback(captured2 as Activity, app.concurrent.DirectExecutor(), listener)
                val unregister = w0.UnregisterListener(tracker, listener)
                // awaitClose keeps the producer running until its channel is closed or cancelled.
                // It then runs UnregisterListener with the same tracker and listener that were
                // registered.
                channel.awaitClose(unregister)
                return Unit
            }
        }
    }
}
