package util;

/**
 * The process-wide hook that re-applies the voice call's audio route; set while a voice service
 * runs.
 */
public final class ResourceUtil {
    public static Runnable routeUpdater;

    public static void setRouteUpdater(Runnable updater) {
        routeUpdater = updater;
    }
}
