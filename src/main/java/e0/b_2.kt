package e0

/** Stored preferences; [a] gives them as a map, and two are equal when their maps are. */
abstract class b_2 {
    abstract fun a(): Map<d_2, Any>

    override fun equals(other: Any?): Boolean = other is b_2 && a() == other.a()

    override fun hashCode(): Int = a().hashCode()
}
