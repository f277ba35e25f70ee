package o3

import app.datastore.Store

/** Holds the preferences store [store]. */
class PreferencesHolder(val store: Store)
