/*
 * An abstract base class that declares no members of its own.
 */
package base;

public abstract class SequenceSupport {}
