/*
 * Turns one update-info callback into a single string reply on the pending result. When an update
 * can be started, it also stores the check time and launches the update flow. The four fields are
 * fixed at construction and only read inside handle, which returns Unit.INSTANCE on every path.
 */
package app.overlink.bridge;

import android.app.Activity;
import android.content.SharedPreferences;

import app.dispatch.DispatchContext;

import results.TransferFileRequest;

import io.pigeon.codec.MethodChannel;

import kotlin.Unit;

import update.UpdateInfo;
import update.UpdateManager;
import update.UpdateOptions;

import callbacks.UpdateCallback;

/**
 * Güncelleme bilgisi geldiğinde sonucu "downloaded", "snoozed", "available",
 * "current" ya da hata durumunda "unavailable" olarak bildirir.
 */
public final class AppUpdateResultHandler implements UpdateCallback {
    public final DispatchContext manager;
    public final TransferFileRequest result;
    public final boolean immediate;
    /**
     * Written to the "lastCheck" preference only when an update flow is started; a downloaded,
     * snoozed, current or failed check leaves the stored value unchanged.
     */
    public final long checkTime;

    public AppUpdateResultHandler(DispatchContext manager, TransferFileRequest result, boolean immediate, long checkTime) {
        this.manager = manager;
        this.result = result;
        this.immediate = immediate;
        this.checkTime = checkTime;
    }

    @Override
    public final Object handle(Object info) {
        DispatchContext manager = this.manager;
        TransferFileRequest result = this.result;
        boolean immediate = this.immediate;
        long checkTime = this.checkTime;
        UpdateInfo updateInfo = (UpdateInfo) info;
        
        try {
            int installStatus = updateInfo.installStatus;
            
            // Status 11 is checked before anything else, so Dart gets both the "downloaded"
            // channel event and the "downloaded" reply even when immediate is true.
            if (installStatus == 11) {
                ((MethodChannel) manager.channel).invokeMethod("downloaded", null, null);
                result.success("downloaded");
            } else if (immediate) {
                result.success("snoozed");
            } else {
                int updateAvailability = updateInfo.updateAvailability;
                // Both parts must hold: availability must equal 2, and an intent must exist for
                // options built with 0. Failing either gives "current".
                boolean canStart = (updateAvailability == 2)
                    && updateInfo.intentFor(UpdateOptions.newBuilder(0).build()) != null;
                
                if (canStart) {
                    ((SharedPreferences) manager.prefs).edit().putLong("lastCheck", checkTime).apply();
                    UpdateManager updateManager = (UpdateManager) manager.updateManager;
                    Activity activity = (Activity) manager.activity;
                    UpdateOptions options = UpdateOptions.newBuilder(0).build();
                    updateManager.getClass();
                    UpdateManager.startUpdateFlowForResult(
                        updateInfo, 
                        activity, 
                        options, 
                        47861
                    );
                    // "available" is sent only after startUpdateFlowForResult returns; if that
                    // call throws, the catch answers "unavailable" instead.
                    result.success("available");
                } else {
                    result.success("current");
                }
            }
        } catch (Exception e) {
            // Any exception in the branches above, including a failed cast of the channel, prefs
            // or activity, still produces a reply, so the caller is not left waiting.
            result.success("unavailable");
        }
        return Unit.INSTANCE;
    }
}
