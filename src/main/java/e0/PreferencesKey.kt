package e0

/** A preference key, equal to any key with the same name. */
data class PreferencesKey(val name: String)
