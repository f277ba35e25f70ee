package org.webrtc;

/**
 * Failure helpers: m reports a failed state check, f a bad argument. Both always throw.
 */
public final class c_2 {
    public static void m(String message) {
        throw new IllegalStateException(message);
    }

    public static void f(String message) {
        throw new IllegalArgumentException(message);
    }
}
