/*
 * A type alias, so ForwardingCollector and KeyMapCollector are the same type.
 */
package app.datastore

typealias ForwardingCollector = KeyMapCollector
