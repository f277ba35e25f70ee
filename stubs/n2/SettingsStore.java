// Stand-in for the Google Play in-app update manager interface: update info and completing an update.
package n2;

import m2.PendingTask;

public interface SettingsStore {
    PendingTask requestUpdateInfo();

    PendingTask completeUpdate();
}
