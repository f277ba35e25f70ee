/*
 * Holds the present output kinds and the chosen one, and applies a route to AudioManager. runStart
 * saves the mode, takes transient focus, enters communication mode and routes; runUpdate rescans
 * and reroutes; runStop undoes speaker, SCO, mode and focus; runRelease also forgets the list and
 * the selection.
 */
package com.valsaza.webrtc.audio;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes call audio with AudioManager. The nested classes name the devices; while started, the
 * selected device is used if it is available, else the first available one in ROUTES order.
 */
public final class AudioSwitchManager {
    public static final class BluetoothHeadset {
    }

    public static final class WiredHeadset {
    }

    public static final class Earpiece {
    }

    public static final class Speakerphone {
    }

    /**
     * Fallback priority: with no usable selection and both earpiece and speaker present, the
     * earpiece wins because it comes first.
     */
    private static final Class[] ROUTES = {BluetoothHeadset.class, WiredHeadset.class, Earpiece.class, Speakerphone.class};

    public final AudioManager audioManager;
    /**
     * Rebuilt on each runUpdate; each device class appears at most once, in the order the outputs
     * were listed.
     */
    public final List<Class> availableDevices = new ArrayList<>();
    /**
     * A null or absent choice falls back to ROUTES order; only selectAudioDeviceByClass and
     * runRelease change it.
     */
    public Class selectedDevice;
    public boolean running;
    public int savedMode;

    public AudioSwitchManager(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The choice is kept even while stopped; runUpdate then only rescans, so routing to it waits
     * for runStart.
     */
    public static void selectAudioDeviceByClass(AudioSwitchManager manager, Class cls) {
        manager.selectedDevice = cls;
        runUpdate(manager);
    }

    public static void runStart(AudioSwitchManager manager) {
        // A repeated start returns early, so savedMode keeps the mode from before the call instead
        // of MODE_IN_COMMUNICATION.
        if (manager.running) {
            return;
        }
        manager.running = true;
        manager.savedMode = manager.audioManager.getMode();
        manager.audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        manager.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        runUpdate(manager);
    }

    public static void runStop(AudioSwitchManager manager) {
        if (!manager.running) {
            return;
        }
        manager.running = false;
        manager.audioManager.setSpeakerphoneOn(false);
        manager.audioManager.stopBluetoothSco();
        manager.audioManager.setBluetoothScoOn(false);
        manager.audioManager.setMode(manager.savedMode);
        manager.audioManager.abandonAudioFocus(null);
    }

    public static void runUpdate(AudioSwitchManager manager) {
        manager.availableDevices.clear();
        // A wired headset and a USB headset both map to WiredHeadset, so the list gets one entry
        // for them.
        for (AudioDeviceInfo device : manager.audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            Class cls;
            switch (device.getType()) {
                case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                    cls = BluetoothHeadset.class;
                    break;
                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                case AudioDeviceInfo.TYPE_USB_HEADSET:
                    cls = WiredHeadset.class;
                    break;
                case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                    cls = Earpiece.class;
                    break;
                case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                    cls = Speakerphone.class;
                    break;
                default:
                    continue;
            }
            if (!manager.availableDevices.contains(cls)) {
                manager.availableDevices.add(cls);
            }
        }
        if (!manager.running) {
            return;
        }
        // A null selection, or one that is not present, yields null here, since the list never
        // holds null.
        Class device = manager.availableDevices.contains(manager.selectedDevice) ? manager.selectedDevice : null;
        for (Class cls : ROUTES) {
            if (device == null && manager.availableDevices.contains(cls)) {
                device = cls;
            }
        }
        // With no known output present, device stays null: the speaker goes off and SCO is
        // stopped.
        manager.audioManager.setSpeakerphoneOn(device == Speakerphone.class);
        if (device == BluetoothHeadset.class) {
            manager.audioManager.startBluetoothSco();
            manager.audioManager.setBluetoothScoOn(true);
        } else {
            manager.audioManager.stopBluetoothSco();
            manager.audioManager.setBluetoothScoOn(false);
        }
    }

    /**
     * Unlike runStop, it also empties the list and clears the selection, so a later start falls
     * back to ROUTES order.
     */
    public static void runRelease(AudioSwitchManager manager) {
        runStop(manager);
        manager.availableDevices.clear();
        manager.selectedDevice = null;
    }
}
