package results;

import m2.PendingTask;
import m2.ResultListener;

/**
 * Answers a method call when its task completes. Kind 2 is the push token request.
 */
public final class DispatchTask implements ResultListener {
    public final TransferFileRequest request;
    public final int kind;

    public DispatchTask(TransferFileRequest request, int kind) {
        this.request = request;
        this.kind = kind;
    }

    @Override
    public void onResult(Object value) {
        PendingTask task = (PendingTask) value;
        if (task.isSuccessful()) {
            request.success(task.getResult());
        } else {
            request.error("token_failed", "Bildirim belirteci alınamadı.", null);
        }
    }
}
