package h5

/** The shared preferences plugin; its values live in the preferences store of [holder]. */
class l1(val holder: o3.b_2) {
    val f = ListEncoder()

    companion object {
        /** Stores [value] as a string under [key]. */
        @JvmStatic
        suspend fun a(plugin: l1, key: String, value: String) {
            c2.a_2.p(plugin.holder.c, u0(e0.d_2(key), value, null, 1))
        }
    }
}
