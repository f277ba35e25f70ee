package c2

import app.coroutines.EditablePrefs
import app.coroutines.SuspendFunctionLambda
import app.datastore.Store

object PreferencesEdit {
    /** Edits the preferences of [store]: [transform] changes a copy, which is frozen and stored. */
    suspend fun edit(store: Store, transform: suspend (EditablePrefs) -> Any?): Any? =
        store.updateData { SuspendFunctionLambda(SuspendFunctionLambda(transform, 1)::invoke, 0)(it as EditablePrefs) }
}
