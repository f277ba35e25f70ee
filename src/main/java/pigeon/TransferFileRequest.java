package pigeon;

import android.os.Handler;
import android.os.Looper;

import com.valsaza.webrtc.audio.AudioTask;

/**
 * Wraps a method result so that success may be called from any thread; the delegate gets it on
 * the main thread.
 */
public final class TransferFileRequest {
    public final Object delegate;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TransferFileRequest(results.TransferFileRequest delegate) {
        this.delegate = delegate;
    }

    public void success(Object result) {
        handler.post(new AudioTask(6, this, result));
    }
}
