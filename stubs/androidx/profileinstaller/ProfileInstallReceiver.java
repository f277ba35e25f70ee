// Stand-in for androidx.profileinstaller's ProfileInstallReceiver: a BroadcastReceiver whose install results are set as its result code.
package androidx.profileinstaller;

import android.content.BroadcastReceiver;

public abstract class ProfileInstallReceiver extends BroadcastReceiver {
}
