package h5

import app.coroutines.EditablePrefs
import e0.PreferencesKey

/** Kind 1 puts [value] under [key] in the edited preferences. */
class PutPreference(val key: PreferencesKey, val value: Any, val continuation: Any?, val kind: Int) : suspend (EditablePrefs) -> Unit {
    override suspend fun invoke(p1: EditablePrefs) {
        p1[key] = value
    }
}
