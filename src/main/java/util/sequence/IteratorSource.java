/*
 * Wraps one iterator as a sequence; iterator() returns that same instance on each call.
 */
package util.sequence;

import java.util.Iterator;

public final class IteratorSource implements Sequence {
    private final Iterator iterator;

    public IteratorSource(Iterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public Iterator iterator() {
        return iterator;
    }
}
