/*
 * forCode only boxes the int as an Integer; no table is consulted.
 */
package app.lookup;

public final class CodeTable {
    private CodeTable() {}

    public static Integer forCode(int code) {
        return Integer.valueOf(code);
    }
}
