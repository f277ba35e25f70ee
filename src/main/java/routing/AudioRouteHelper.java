package routing;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/**
 * The API 31+ device call, kept out of OverlinkVoiceService so it loads on older versions.
 */
public final class AudioRouteHelper {

    public static void setCommunicationDevice(AudioManager audioManager, AudioDeviceInfo device) {
        audioManager.setCommunicationDevice(device);
    }
}
