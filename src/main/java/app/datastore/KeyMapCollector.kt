package app.datastore

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards emissions to [delegate]. Mode 0 unwraps store states into their values;
 * any other mode forwards the key set of the emitted preferences.
 */
class KeyMapCollector(val delegate: FlowCollector<Any?>, val mode: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                // Mode 0 accepts only State values. A failed state rethrows its own failure, and
                // only a data state reaches the delegate. The remaining states end in the check
                // message.
                val state = value as State
                when (state) {
                    is FailedState -> throw state.failure
                    is DataState -> delegate.emit(state.value)
                    is FinalState, is InitialState, is VersionState -> error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                }
            }
            else -> delegate.emit((value as e0.Preferences).asMap().keys)
        }
    }
}
