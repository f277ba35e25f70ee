package o3

import app.datastore.Store

/** Holds the preferences store [c]. */
class b_2(val c: Store)
