/*
 * Supplies an object on demand through its single read method.
 */
package app.holder;

public interface ValueSource {
    Object read();
}
