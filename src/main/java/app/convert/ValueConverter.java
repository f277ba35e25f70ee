/*
 * An identity conversion: convert returns its argument unchanged, null included.
 */
package app.convert;

public final class ValueConverter {
    private ValueConverter() {}

    public static Object convert(Object value) {
        return value;
    }
}
