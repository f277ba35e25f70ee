package util.sequence;

import sources.Source;

/**
 * A lazy sequence; every sequence is a Source, so SequenceIterable can view it as an Iterable.
 */
public interface Sequence extends Source {
}
