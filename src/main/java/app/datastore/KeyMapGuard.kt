package app.datastore

import app.prefs.AllKeys

/** Lets the migration run while some key of [keys] is not in the stored preferences yet. */
class KeyMapGuard(val keys: Set<String>) {
    fun ensureAvailable(call: Any?): Boolean {
        val stored = (call as e0.Preferences).asMap().keys.map { it.name }
        return keys === AllKeys.SET || keys.any { it !in stored }
    }
}
