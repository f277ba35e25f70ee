// Stand-in for the Google Play in-app update listener registry: holds the install-state listeners
// and, while it has any, receives the install states the store publishes.
package n2;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import update.InstallStateListener;

public final class ListenerRegistry {
    private static final Set<ListenerRegistry> listening = new HashSet<>();

    public final Logger logger = new Logger();
    public final Set<InstallStateListener> listeners = new HashSet<>();

    /** Starts or stops receiving install states as listeners come and go. */
    public void updateListening() {
        synchronized (listening) {
            if (listeners.isEmpty()) {
                listening.remove(this);
            } else {
                listening.add(this);
            }
        }
    }

    /** Gives the install status to every listener of the registries that are receiving. */
    public static void publish(int installStatus) {
        List<ListenerRegistry> registries;
        synchronized (listening) {
            registries = new ArrayList<>(listening);
        }
        List<InstallStateListener> listeners = new ArrayList<>();
        for (ListenerRegistry registry : registries) {
            synchronized (registry) {
                listeners.addAll(registry.listeners);
            }
        }
        for (InstallStateListener listener : listeners) {
            listener.onStateUpdate(installStatus);
        }
    }

    public static final class Logger {
        public void info(String message) {
            Log.i("AppUpdateListenerRegistry", message);
        }
    }
}
