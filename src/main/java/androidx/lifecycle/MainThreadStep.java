package androidx.lifecycle;

import app.overlink.bridge.FilePickerHandler;

import com.dorlalix.overlink.OverlinkVoiceService;

import io.pigeon.codec.MethodChannel;

import java.io.IOException;

import notifications.NotificationUtils;

import results.TransferFileRequest;

/**
 * Main-thread steps chosen by kind: 7 hands a new push token to Dart, 8 re-checks a voice call's
 * audio route once, 9 fails the waiting file pick, and any other kind answers a release.
 */
public final class MainThreadStep implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public MainThreadStep(int kind, Object target) {
        this(kind, target, null);
    }

    public MainThreadStep(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (kind) {
            case 7: {
                MethodChannel channel = NotificationUtils.channel;
                if (channel != null) {
                    channel.invokeMethod("tokenRefresh", target, null);
                }
                return;
            }
            case 8: {
                OverlinkVoiceService service = (OverlinkVoiceService) target;
                service.applyAudioRoute();
                service.updateProximityLock();
                return;
            }
            case 9:
                // The copy's own IOException messages are written for the user; anything else gets
                // the general one.
                FilePickerHandler.completePendingResult((FilePickerHandler) target, null,
                        argument instanceof IOException ? ((IOException) argument).getMessage()
                                : "Dosya hazırlanamadı. Lütfen tekrar dene.", 1);
                return;
            default:
                ((TransferFileRequest) target).success(null);
        }
    }
}
