package app.datastore

/**
 * Forwards emissions to [delegate]. Mode 0 unwraps store states into their values;
 * any other mode forwards the key set of the emitted preferences.
 */
class KeyMapCollector(val delegate: h6.e_2<Any?>, val mode: Int) : h6.e_2<Any?> {
    override suspend fun h(value: Any?) {
        when (mode) {
            0 -> {
                // Mode 0 accepts only State values. A failed state rethrows its own failure, and
                // only a data state reaches the delegate. The remaining states end in the check
                // message.
                val state = value as State
                when (state) {
                    is FailedState -> throw state.failure
                    is DataState -> delegate.h(state.value)
                    is FinalState, is InitialState, is VersionState -> org.webrtc.c_2.m("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                    else -> throw b3.n0_2()
                }
            }
            else -> delegate.h((value as e0.b_2).a().keys)
        }
    }
}
