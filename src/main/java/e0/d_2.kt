package e0

/** A preference key, equal to any key with the same name. */
data class d_2(val name: String)
