// Stand-in for the Google Play in-app update listener registry: holds the install-state listeners
// and, while it has any, receives the install states the store publishes.
package n2;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import update.InstallStateListener;

public final class c_2 {
    private static final Set<c_2> listening = new HashSet<>();

    public final Logger a = new Logger();
    public final Set<InstallStateListener> d = new HashSet<>();

    /** Starts or stops receiving install states as listeners come and go. */
    public void a() {
        synchronized (listening) {
            if (d.isEmpty()) {
                listening.remove(this);
            } else {
                listening.add(this);
            }
        }
    }

    /** Gives the install status to every listener of the registries that are receiving. */
    public static void publish(int installStatus) {
        List<c_2> registries;
        synchronized (listening) {
            registries = new ArrayList<>(listening);
        }
        List<InstallStateListener> listeners = new ArrayList<>();
        for (c_2 registry : registries) {
            synchronized (registry) {
                listeners.addAll(registry.d);
            }
        }
        for (InstallStateListener listener : listeners) {
            listener.onStateUpdate(installStatus);
        }
    }

    public static final class Logger {
        public void c(String message) {
            Log.i("AppUpdateListenerRegistry", message);
        }
    }
}
