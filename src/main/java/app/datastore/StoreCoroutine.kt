package app.datastore

import android.app.Activity
import h5.l1
import java.util.concurrent.atomic.AtomicInteger

/**
 * A suspend block whose behaviour is picked by [caseIndex]; each index reads its own
 * captured values.
 */
class StoreCoroutine(val captured: Any?, val captured1: Any?, val captured2: Any?, val caseIndex: Int) : suspend (Any?) -> Any? {

    /**
     * Leaves captured1 null, so this form suits every case except 2 and 4, which read it.
     */
    constructor(captured: Any?, captured2: Any?, caseIndex: Int) : this(captured, null, captured2, caseIndex)

    constructor(store: Store) : this(null, null, store, 0)

    /**
     * Case 1 reads the transform back from captured, not captured1.
     */
    constructor(store: Store, transform: suspend (Any?) -> Any?) : this(transform, null, store, 1)

    @Suppress("UNCHECKED_CAST")
    override suspend operator fun invoke(p1: Any?): Any? {
        when (caseIndex) {
            0 -> {
                val store = captured2 as Store
                val collector = p1 as h6.e_2<Any?>
                // The state is read before any chain is built. A failure rethrows and a final
                // state returns, so the chain below is reached only after a data state.
                val state = e6.v_2.n(store.scope.d(), StoreStep(store, null, 2)) as State
                when (state) {
                    is DataState -> collector.h(state.value)
                    is InitialState -> {
                        org.webrtc.c_2.m("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                        return null
                    }
                    is FailedState -> throw state.failure
                    is FinalState -> return Unit
                    is VersionState -> {
                        org.webrtc.c_2.m("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                        return null
                    }
                    else -> throw b3.n0_2()
                }
                val stateFlow = store.cache.stateFlow as h6.p_2
                val startChain = b3.g0_2(StoreStep(store, null, 0), stateFlow, 21, false)
                val stateChain = b3.g0_2(startChain, StateStep(2, null), 23, false)
                // The data step captures the state read above, which is always a data state at
                // this point.
                val dataChain = b3.g0_2(stateChain, DataStep(state, null, 0), 22, false)
                val values = f4.c_2(2, dataChain)
                val finished = h6.i_2(values, FinishStep(store, null))
                if (collector is h6.s_2) throw collector.d
                finished.q(collector)
                return Unit
            }
            1 -> {
                val store = captured2 as Store
                val scope = p1 as e6.s_2
                val ack = e6.l_2(true)
                ack.C(null)
                val current = store.cache.currentState()
                // A data state is reduced to its version, so the message carries the version the
                // update started from, not the value.
                val lastState = if (current is DataState) VersionState(current.version) else current
                val message = UpdateMessage(captured as suspend (Any?) -> Any?, ack, lastState, scope.d())
                val actor = store.actor
                val result = (actor.g as g6.c_2).h(message)
                // A closed result rethrows its cause. When it has none, a closed-channel error
                // with the normal-closure message is thrown instead.
                if (result is g6.h_2) {
                    val cause = result.a
                    throw cause ?: g6.m_2("Channel was closed normally")
                }
                if (result !is g6.i_2) {
                    // Only the first pending message starts the consumer.
                    if (((actor.h_3 as f4.c_2).e as AtomicInteger).getAndIncrement() == 0) {
                        e6.v_2.g(actor.e as e6.s_2, null, ScopedBlock(actor, null, 4), 3)
                    }
                    return ack.S()
                }
                org.webrtc.c_2.m("Check failed.")
                return null
            }
            2 -> {
                val target = captured as l1
                // The list text follows a fixed prefix and is stored under key.
                val text = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu" + target.f.d(captured1 as List<*>)
                val key = captured2 as String
                l1.a(target, key, text)
                return Unit
            }
            3 -> {
                val scope = p1 as e6.s_2
                val collector = captured as h6.e_2<Any?>
                val channelFlow = captured2 as i6.b_2
                val context = channelFlow.d
                val requested = channelFlow.e
                // A requested capacity of -3 becomes -2 before the channel is created. Any other
                // value passes through unchanged.
                val capacity = if (requested == -3) -2 else requested
                val overflow = channelFlow.f
                val block = ScopedBlock(channelFlow, null, 5)
                val channel = g6.j_2.a(capacity, overflow, 4)
                val combined = e6.v_2.b(scope.d(), context, true)
                val dispatcher = e6.b0.a
                // Add the default dispatcher when the context has no interceptor.
                val producerContext = if (combined !== dispatcher && combined.f(p5.c_2.d) == null) combined.g(dispatcher) else combined
                val producer = g6.q_2(producerContext, channel)
                producer.U(e6.t_2.ATOMIC, producer, block)
                h6.q_2.b(collector, producer, true)
                return Unit
            }
            4 -> {
                val holder = captured as o3.b_2
                val prefs = captured1 as e0.d_2
                val value = captured2 as Long
                return c2.a_2.p(holder.c, h5.u0(prefs, value, null, 1))
            }
            else -> {
                val tracker = captured as w0.b_2
                val channel = p1 as g6.q_2
                // The listener is built first so that the same instance is registered and later
                // handed to unregister.
                val listener = r4.m_2(1, channel)
                (tracker.e as x0.a_2).a(captured2 as Activity, j0.d_2(), listener)
                val unregister = w0.i_2(tracker, listener)
                g6.j_2.b(channel, unregister)
                return Unit
            }
        }
    }
}
