// Stand-in for the Google Play in-app update manager: update info from the store's answer (no
// update unless a test sets one), the update flow, completing a downloaded update, install-state listeners.
package update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import m2.PendingTask;

import n2.SettingsStore;
import n2.ListenerRegistry;

public class UpdateManager implements SettingsStore {
    private static int updateAvailability = 1;
    private static int installStatus = 0;
    private static Exception failure;

    public final ListenerRegistry registry = new ListenerRegistry();
    private final String packageName;

    public UpdateManager(Context context) {
        this.packageName = context.getPackageName();
    }

    /** Sets what the store answers; a new install status reaches the registered listeners. */
    public static void setUpdate(int availability, int status) {
        updateAvailability = availability;
        installStatus = status;
        ListenerRegistry.publish(status);
    }

    /** Makes update-info requests fail with the given exception; null clears it. */
    public static void setFailure(Exception error) {
        failure = error;
    }

    @Override
    public PendingTask requestUpdateInfo() {
        PendingTask task = new PendingTask();
        if (failure != null) {
            task.setException(failure);
        } else {
            task.setResult(new UpdateInfo(packageName, updateAvailability, installStatus));
        }
        return task;
    }

    @Override
    public PendingTask completeUpdate() {
        PendingTask task = new PendingTask();
        if (installStatus == 11) {
            setUpdate(1, 3);
            task.setResult(null);
        } else {
            task.setException(new IllegalStateException("No downloaded update to install."));
        }
        return task;
    }

    public static boolean startUpdateFlowForResult(UpdateInfo info, Activity activity, UpdateOptions options, int requestCode) {
        Intent intent = info.intentFor(options);
        if (intent == null) {
            return false;
        }
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    public synchronized void registerListener(InstallStateListener listener) {
        synchronized (registry) {
            registry.logger.info("registerListener");
            registry.listeners.add(listener);
            registry.updateListening();
        }
    }
}
