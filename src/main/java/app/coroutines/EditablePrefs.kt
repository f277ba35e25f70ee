package app.coroutines

import e0.b_2
import e0.d_2
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

/** Preferences that can be changed until they are frozen. */
class EditablePrefs(private val map: LinkedHashMap<d_2, Any>, startFrozen: Boolean) : b_2() {
    val frozen = FrozenFlag(AtomicBoolean(startFrozen))

    fun asMap(): Map<d_2, Any> = Collections.unmodifiableMap(map)

    override fun a(): Map<d_2, Any> = asMap()

    operator fun set(key: d_2, value: Any) {
        check(!frozen.flag.get()) { "Frozen preferences cannot be changed." }
        map[key] = value
    }
}

class FrozenFlag(val flag: AtomicBoolean)
