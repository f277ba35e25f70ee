package app.datastore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/**
 * Kind 0 counts a new collector of the store. Kind 2 reads the state: before the first read, or
 * after a failed one, the store's data is read and cached as version 0.
 */
class StoreStep<T>(val store: Store, val continuation: Any?, val kind: Int) : suspend (Any?) -> T {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(p1: Any?): T = when (kind) {
        0 -> {
            store.collectors.incrementAndGet()
            Unit
        }
        else -> {
            val current = store.cache.currentState()
            if (current is InitialState || current is FailedState) {
                val next = try { DataState(store.read(), 0) } catch (e: Throwable) { FailedState(e) }
                store.cache.stateFlow.compareAndSet(current, next)
            }
            store.cache.currentState()
        }
    } as T
}

/** Lets states through until the final one. */
class StateStep(val kind: Int, val continuation: Any?) : suspend (Any?) -> Boolean {
    override suspend fun invoke(p1: Any?): Boolean = p1 !is FinalState
}

/** Skips data no newer than [startState], which was emitted already. */
class DataStep(val startState: State, val continuation: Any?, val kind: Int) : suspend (Any?) -> Boolean {
    override suspend fun invoke(p1: Any?): Boolean = p1 is DataState && p1.version <= (startState as DataState).version
}

/** Uncounts a collector when its flow completes. */
class FinishStep(val store: Store, val continuation: Any?) : suspend (Any?, Throwable?) -> Unit {
    override suspend fun invoke(p1: Any?, p2: Throwable?) {
        store.collectors.decrementAndGet()
    }
}

/**
 * Kind 4 is the actor's consumer: it handles queued updates until none is left, each by applying
 * the transform to the current data in the caller's context, writing a changed result and caching
 * it as a new version, and completing the update's ack. Kind 5 sends what [target], a flow, emits into the producer.
 */
class ScopedBlock(val target: Any?, val continuation: Any?, val kind: Int) : suspend (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(p1: Any?) {
        when (kind) {
            4 -> {
                val actor = target as StoreActor
                val remaining = actor.remainingMessages
                check(remaining.get() > 0)
                do {
                    (p1 as CoroutineScope).ensureActive()
                    val message = actor.messageQueue.receive() as UpdateMessage
                    message.ack.completeWith(runCatching {
                        when (val state = StoreStep<State>(actor.store, null, 2)(p1)) {
                            is DataState -> {
                                val data = withContext(message.callerContext) { message.transform(state.value) }
                                if (data != state.value) {
                                    actor.store.write(data)
                                    actor.store.cache.stateFlow.value = DataState(data, state.version + 1)
                                }
                                data
                            }
                            is FailedState -> throw state.failure
                            is FinalState -> throw state.cause
                            else -> error("No data after a read: $state")
                        }
                    })
                } while (remaining.decrementAndGet() != 0)
            }
            else -> (target as Flow<Any?>).collect { (p1 as ProducerScope<Any?>).send(it) }
        }
    }
}
