package e0

/** Stored preferences; [asMap] gives them as a map, and two are equal when their maps are. */
abstract class Preferences {
    abstract fun asMap(): Map<PreferencesKey, Any>

    override fun equals(other: Any?): Boolean = other is Preferences && asMap() == other.asMap()

    override fun hashCode(): Int = asMap().hashCode()
}
