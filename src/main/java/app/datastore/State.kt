package app.datastore

/**
 * The store's cache state: not read yet, data with its version, a failed read, or the end of
 * the store's scope. A version state carries only the version an update started from.
 */
sealed class State

class DataState(val value: Any?, val version: Int) : State()

class FailedState(val failure: Throwable) : State()

class FinalState(val cause: Throwable) : State()

object InitialState : State()

class VersionState(val version: Int) : State()
