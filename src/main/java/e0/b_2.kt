package e0

/** Stored preferences; [a] gives them as a map. */
abstract class b_2 {
    abstract fun a(): Map<d_2, Any>
}
