package app.prefs

import android.content.Context
import android.content.SharedPreferences
import app.datastore.KeyMapGuard
import app.migration.PrefsMigrator

/**
 * Paylaşılan tercihlerde aktarılacak bir anahtar olup olmadığını denetler.
 *  1. Önce [keyGuard] sorulur; izin vermezse sonuç `false` olur.
 *  2. Anahtar kümesi [AllKeys.SET] ise tüm tercihlere bakılır (`getAll().isNotEmpty()`).
 *  3. Aksi hâlde kümedeki anahtarlardan biri `contains` ile aranır.
 */
class PrefsHasAnyKey(
    val context: Context,
    val preferencesName: String?,
    keysToMigrate: Set<String>,
    val keyGuard: KeyMapGuard,
    val scope: PrefsMigrator,
) {
    /**
     * Compared by identity, so only the exact AllKeys.SET instance means every key. Any other set,
     * even one with the same contents, is copied and matched key by key.
     */
    val allowedKeys: Set<String>? =
        if (keysToMigrate === AllKeys.SET) null else LinkedHashSet(keysToMigrate)

    /**
     * The preferences are not opened until the first probe runs.
     */
    val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
    }

    private suspend fun hasAnyUnlessBlocked(call: Any?, probe: () -> Boolean): Boolean {
        // A blocked guard returns false before the preferences are read.
        if (!keyGuard.ensureAvailable(call)) return false
        return probe()
    }

    suspend fun hasAnyKey(call: Any?): Boolean {
        return hasAnyUnlessBlocked(call) {
            val allowed: Set<String>? = allowedKeys
            if (allowed == null) {
                val all: Map<String, *> = prefs.all
                all.isNotEmpty()
            } else {
                val preferences = prefs
                // An empty key set always yields false.
                allowed.isNotEmpty() && allowed.any { preferences.contains(it) }
            }
        }
    }
}
