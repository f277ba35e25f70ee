package app.overlink.bridge;

import app.dispatch.DispatchContext;

import io.pigeon.codec.MethodChannel;

import update.InstallStateListener;

/**
 * Keeps one DispatchContext (the update state) reference, set once at construction.
 */
public final class AppUpdateHolder implements InstallStateListener {
    public final DispatchContext manager;
    
    public AppUpdateHolder(DispatchContext manager) {
        this.manager = manager;
    }

    @Override
    public void onStateUpdate(int installStatus) {
        // A finished download (status 11) is sent to Dart as the downloaded event.
        if (installStatus == 11) {
            ((MethodChannel) manager.channel).invokeMethod("downloaded", null, null);
        }
    }
}
