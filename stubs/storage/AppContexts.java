// Stand-in for FirebaseApp.getInstance(): the default app object.
package storage;

public final class AppContexts {
    private static final Object DEFAULT_APP = new Object();

    public static Object get() {
        return DEFAULT_APP;
    }
}
