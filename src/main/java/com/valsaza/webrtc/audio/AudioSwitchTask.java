/*
 * Wraps one of four AudioSwitchManager static operations in a Runnable so it can be posted to
 * another thread; kind 0 runs start, 1 stop, 2 update, and any other value runs release.
 */
package com.valsaza.webrtc.audio;

public final class AudioSwitchTask implements Runnable {
    public final int kind;
    public final AudioSwitchManager manager;

    public AudioSwitchTask(AudioSwitchManager audioSwitchManager, int i) {
        this.kind = i;
        this.manager = audioSwitchManager;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                AudioSwitchManager.runStart(manager);
                return;
            case 1:
                AudioSwitchManager.runStop(manager);
                return;
            case 2:
                AudioSwitchManager.runUpdate(manager);
                return;
            default:
                AudioSwitchManager.runRelease(manager);
                return;
        }
    }
}
