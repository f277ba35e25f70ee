package app.channel;

import android.app.Activity;

import app.dispatch.DispatchContext;

import b5.ResultAdapter;

import callbacks.UpdateCallback;

import kotlin.Unit;

import update.UpdateInfo;
import update.UpdateManager;
import update.UpdateOptions;

/**
 * Kind 1 answers "immediate": when the update info allows an immediate update, the immediate flow
 * is started with request code 47862 and true is answered; otherwise false.
 */
public final class PendingCallback implements UpdateCallback {
    public final int kind;
    public final DispatchContext context;
    public final ResultAdapter result;

    public PendingCallback(int kind, DispatchContext context, ResultAdapter result) {
        this.kind = kind;
        this.context = context;
        this.result = result;
    }

    @Override
    public final Object handle(Object info) {
        UpdateInfo updateInfo = (UpdateInfo) info;
        try {
            if (updateInfo.updateAvailability == 2
                    && updateInfo.intentFor(UpdateOptions.newBuilder(1).build()) != null) {
                UpdateManager.startUpdateFlowForResult(updateInfo, (Activity) this.context.activity,
                        UpdateOptions.newBuilder(1).build(), 47862);
                this.result.success(true);
            } else {
                this.result.success(false);
            }
        } catch (Exception e) {
            // Like a failed check, a failure is answered through success, never as a channel error.
            this.result.success(false);
        }
        return Unit.INSTANCE;
    }
}
