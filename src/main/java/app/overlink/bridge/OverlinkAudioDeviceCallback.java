/*
 * Forwards audio-device changes to the voice service: each addition or removal makes the service
 * recompute its audio state, whichever devices changed.
 */
package app.overlink.bridge;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

import com.dorlalix.overlink.OverlinkVoiceService;

/**
 * OverlinkVoiceService için AudioDeviceCallback: bir ses aygıtı eklenince ya da
 * çıkarılınca servisin ses durumunu yeniler.
 */
public final class OverlinkAudioDeviceCallback extends AudioDeviceCallback {
    public final OverlinkVoiceService service;

    public OverlinkAudioDeviceCallback(OverlinkVoiceService service) {
        super();
        this.service = service;
    }

    @Override
    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        // getClass() throws NullPointerException on a null array, so refreshAudioState runs only
        // for a non-null device list.
        addedDevices.getClass();
        service.refreshAudioState();
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        removedDevices.getClass();
        service.refreshAudioState();
    }
}
