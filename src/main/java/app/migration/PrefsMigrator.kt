package app.migration

/** The shared preferences migration's copying step; the key check only holds it. */
class PrefsMigrator
