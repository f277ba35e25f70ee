/*
 * Declares an empty abstract class that only extends SequenceSupport.
 */
package util.sequence;

import base.SequenceSupport;

public abstract class SequenceBase extends SequenceSupport {}
