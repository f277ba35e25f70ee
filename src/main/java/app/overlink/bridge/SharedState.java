/*
 * Holds one process-wide static flag, enabled, and a singleton instance.
 */
package app.overlink.bridge;

public final class SharedState {
    public static final SharedState INSTANCE = new SharedState();
    
    public static boolean enabled;
}
