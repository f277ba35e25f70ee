/*
 * Lets a source be iterated only once: iterator() atomically takes the stored source and clears
 * it, so exactly one caller gets its iterator, even across threads, and every later call reaches
 * illegalState.
 */
package util.sequence;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public final class OnceSequence implements Sequence {
    public final AtomicReference source_ref;

    public OnceSequence(IteratorSource sequence) {
        this.source_ref = new AtomicReference<>(sequence);
    }

    @Override
    public Iterator iterator() {
        Sequence andSet = (Sequence) this.source_ref.getAndSet(null);
        if (andSet != null) {
            return andSet.iterator();
        }
        org.webrtc.Failures.illegalState("This sequence can be consumed only once.");
        return null;
    }
}
