/*
 * Adapts a Source to the Iterable interface; each call to iterator() returns a new SourceIterator
 * over the same stored source.
 */
package util.sequence;

import kotlin.jvm.internal.markers.KMappedMarker;

import sources.Source;
import sources.SourceIterator;

import java.util.Iterator;

public final class SequenceIterable implements Iterable, KMappedMarker {
    public final Source $this_asIterable;

    public SequenceIterable(Source source) {
        this.$this_asIterable = source;
    }

    @Override
    public Iterator iterator() {
        return new SourceIterator(this.$this_asIterable);
    }
}
