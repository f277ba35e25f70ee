/*
 * Concatenates prefix, the cause's toString, middle and stackTrace in that order; nulls become
 * "null".
 */
package p4;

public final class ErrorFormatter {
    public static String format(String prefix, Throwable cause, String middle, String stackTrace) {
        return prefix + cause + middle + stackTrace;
    }
}
