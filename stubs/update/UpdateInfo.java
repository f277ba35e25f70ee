// Stand-in for the Google Play in-app update info: availability, install status and the store's
// update screen for an available update.
package update;

import android.content.Intent;
import android.net.Uri;

public final class UpdateInfo {
    public final String packageName;
    public final int updateAvailability;
    public final int installStatus;

    UpdateInfo(String packageName, int updateAvailability, int installStatus) {
        this.packageName = packageName;
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
    }

    /** The intent that opens the store's update flow of the given type, or null with no update. */
    public Intent intentFor(UpdateOptions options) {
        if (updateAvailability != 2) {
            return null;
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .setPackage("com.android.vending")
                .putExtra("appUpdateType", options.appUpdateType);
    }
}
