package app.prefs

object AllKeys {
    /** Its own empty set: passed by identity, it means every key. */
    val SET: Set<String> = LinkedHashSet()
}
