/*
 * Iterates a source by taking its iterator once, at construction, and forwarding hasNext and next
 * to that iterator.
 */
package sources;

import java.util.Iterator;

public final class SourceIterator implements Iterator {
    private final Iterator iterator;

    public SourceIterator(Source source) {
        this.iterator = source.iterator();
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public Object next() {
        return iterator.next();
    }
}
