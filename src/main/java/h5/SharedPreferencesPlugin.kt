package h5

/** The shared preferences plugin; its values live in the preferences store of [holder]. */
class SharedPreferencesPlugin(val holder: o3.PreferencesHolder) {
    val listEncoder = ListEncoder()

    companion object {
        /** Stores [value] as a string under [key]. */
        @JvmStatic
        suspend fun setString(plugin: SharedPreferencesPlugin, key: String, value: String) {
            c2.PreferencesEdit.edit(plugin.holder.store, PutPreference(e0.PreferencesKey(key), value, null, 1))
        }
    }
}
