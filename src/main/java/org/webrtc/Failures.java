package org.webrtc;

/**
 * Failure helpers: illegalState reports a failed state check, illegalArgument a bad argument.
 * Both always throw.
 */
public final class Failures {
    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }
}
