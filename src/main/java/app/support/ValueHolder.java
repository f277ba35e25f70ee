/*
 * A mutable box whose volatile field makes each write visible to other threads.
 */
package app.support;

public class ValueHolder {
    public volatile Object value;
}
