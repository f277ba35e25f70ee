package app.coroutines

// Tercihler üzerinde askıya alınan bir dönüşümü çalıştıran sarmalayıcı;
// [kind] hangi yolun izleneceğini belirler.
class SuspendFunctionLambda(
    val transform: suspend (EditablePrefs) -> Any?,
    val kind: Int
) {
    /**
     * Kind 0 expects the transform to return EditablePrefs and freezes that result. Other kinds
     * run on a copy, so the input stays untouched and the return value is ignored.
     */
    suspend operator fun invoke(prefs: EditablePrefs): EditablePrefs = when (kind) {
        // Dönüşümün döndürdüğü tercihleri dondurur.
        0 -> {
            val result = transform(prefs) as EditablePrefs
            result.frozen.flag.set(true)
            result
        }
        // Dönüşümü tercihlerin değiştirilebilir bir kopyası üzerinde çalıştırır.
        else -> {
            val copy = EditablePrefs(LinkedHashMap(prefs.asMap()), false)
            transform(copy)
            copy
        }
    }
}
