/*
 * Preferences over a live map that set can change until the FrozenFlag is raised. asMap wraps that
 * same map, so a view taken earlier still shows later sets.
 */
package app.coroutines

import e0.Preferences
import e0.PreferencesKey
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

/** Preferences that can be changed until they are frozen. */
class EditablePrefs(private val map: LinkedHashMap<PreferencesKey, Any>, startFrozen: Boolean) : Preferences() {
    val frozen = FrozenFlag(AtomicBoolean(startFrozen))

    override fun asMap(): Map<PreferencesKey, Any> = Collections.unmodifiableMap(map)

    operator fun set(key: PreferencesKey, value: Any) {
        // Once the flag is true, check throws IllegalStateException and the map stays unchanged.
        check(!frozen.flag.get()) { "Frozen preferences cannot be changed." }
        map[key] = value
    }
}

class FrozenFlag(val flag: AtomicBoolean)
