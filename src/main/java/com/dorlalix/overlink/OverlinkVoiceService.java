/*
 * Runs a voice-call service that shows an ongoing notification, chooses an audio output route,
 * reports that route over a method channel and manages wake locks. onCreate calls
 * refreshAudioState, which first runs applyAudioRoute and then updateProximityLock.
 * applyAudioRoute chooses a route from getAvailableRoutes, switches it with setRoute and reports
 * it with notifyRouteChanged. updateProximityLock depends on the proximityEnabled flag that
 * applyAudioRoute has just set. Static fields hold the route preference, the notification texts
 * and the participants that applyAudioRoute and buildNotification read. onDestroy clears active
 * and runs the route step once more, so the communication mode this service set is undone.
 */
package com.dorlalix.overlink;

import bridge.MethodChannelHolder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;

import androidx.lifecycle.MainThreadStep;

import app.overlink.bridge.OverlinkAudioDeviceCallback;

import io.flutter.plugin.platform.PhoneCallForeground;
import io.flutter.view.NotificationChannels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import routing.AudioRouteHelper;

import app.bridge.RouteUpdateTask;

import util.ResourceUtil;

import kotlin.jvm.internal.Intrinsics;

public final class OverlinkVoiceService extends Service {
    /**
     * The value "auto" is not a route name that getAvailableRoutes returns, so applyAudioRoute
     * falls back to bluetooth, then wired, then speaker.
     */
    public static String preferredRoute = "auto";
    /**
     * When true and the chosen route is bluetooth, applyAudioRoute always forces the route, even
     * if the system would choose bluetooth on its own.
     */
    public static boolean bluetoothBlocked;
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while a service is alive.
     */
    public static OverlinkVoiceService instance;
    public static String contentText;
    public static String defaultContentText;
    public static String leaveActionText;
    public static String callerName;
    /** Oda katılımcıları. contentText null iken ve liste boş değilse bildirimde ilk altısı gösterilir. */
    public static Object participants = CollectionsKt.emptyList();

    public final OverlinkAudioDeviceCallback deviceCallback = new OverlinkAudioDeviceCallback(this);
    public final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
    /**
     * Cleared only in onDestroy. Once false, applyAudioRoute releases any forced route, turns
     * proximity off and stops reporting routes.
     */
    public boolean active = true;
    /**
     * Records that this service put the audio manager into communication mode, so that only that
     * change is undone later.
     */
    public boolean communicationModeSet;
    public boolean proximityEnabled;
    public android.os.PowerManager.WakeLock proximityWakeLock;
    public android.os.PowerManager.WakeLock voiceWakeLock;
    /**
     * Starts out unequal to any built key, because every built key contains "|", so the first
     * notifyRouteChanged call always sends.
     */
    public String lastRouteKey = "";

    public final RouteUpdateTask routeRunnable = new RouteUpdateTask(1, this);

    /**
     * Reposts under the same id that onStartCommand uses for the foreground notification, so the
     * shown notification is replaced rather than duplicated. A SecurityException from notify is
     * swallowed.
     */
    public static final void updateNotification(OverlinkVoiceService overlinkVoiceService) {
        try {
            ((NotificationManager) overlinkVoiceService.getSystemService("notification")).notify(47851, overlinkVoiceService.buildNotification());
        } catch (SecurityException ignored) {
        }
    }

    /**
     * Builds the list of route names in a fixed order: speaker (always first), then earpiece,
     * wired and bluetooth when present. For example, on SDK 33 with earpiece, wired headset and
     * A2DP: [speaker, earpiece, wired, bluetooth]. On SDK 30 with earpiece and wired headset:
     * [speaker, wired].
     */
    public static ArrayList getAvailableRoutes(AudioManager audioManager) {
        // Output devices only
        AudioDeviceInfo[] devices = audioManager.getDevices(2);
        ArrayList deviceTypes = new ArrayList(devices.length);
        for (AudioDeviceInfo audioDeviceInfo : devices) {
            deviceTypes.add(Integer.valueOf(audioDeviceInfo.getType()));
        }
        // Wired headset, wired headphones or USB headset
        boolean hasWired = false;
        Iterator it = deviceTypes.iterator();
        while (it.hasNext()) {
            int type = ((Number) it.next()).intValue();
            if (type == 3 || type == 4 || type == 22) {
                hasWired = true;
                break;
            }
        }
        ArrayList routes = CollectionsKt.arrayListOf(new String[]{"speaker"});
        // Built-in earpiece
        boolean hasEarpiece = true;
        // When the output list lacks the earpiece, SDK 31 and above also check the communication
        // device list before deciding it is missing.
        if (!deviceTypes.contains(1)) {
            if (Build.VERSION.SDK_INT < 31) {
                hasEarpiece = false;
            } else {
                List<AudioDeviceInfo> availableCommunicationDevices = audioManager.getAvailableCommunicationDevices();
                if (availableCommunicationDevices.isEmpty()) {
                    hasEarpiece = false;
                } else {
                    hasEarpiece = false;
                    Iterator<AudioDeviceInfo> it2 = availableCommunicationDevices.iterator();
                    while (it2.hasNext()) {
                        if (it2.next().getType() == 1) {
                            hasEarpiece = true;
                            break;
                        }
                    }
                }
            }
        }
        // Below SDK 31, a plugged-in wired device hides the earpiece, since the route can then
        // only be switched through the speakerphone flag.
        if (hasEarpiece && (Build.VERSION.SDK_INT >= 31 || !hasWired)) {
            routes.add("earpiece");
        }
        if (hasWired) {
            routes.add("wired");
        }
        // Bluetooth SCO, A2DP or BLE headset
        Iterator it3 = deviceTypes.iterator();
        while (true) {
            if (!it3.hasNext()) {
                break;
            }
            int type = ((Number) it3.next()).intValue();
            // Type 26 counts only from SDK 31. The loop breaks after the first hit, so "bluetooth"
            // is added at most once.
            if (type == 8 || type == 7 || (Build.VERSION.SDK_INT >= 31 && type == 26)) {
                routes.add("bluetooth");
                break;
            }
        }
        return routes;
    }

    /**
     * Below SDK 31, routes map to legacy flags: "bluetooth" turns speakerphone off and starts SCO,
     * and any other route stops SCO and turns speakerphone on only for "speaker", so earpiece and
     * wired both get speakerphone off. From SDK 31, the first matching communication device is
     * chosen. If none matches, the current device is left unchanged.
     */
    public static void setRoute(String route, AudioManager audioManager) {
        int type;
        if (Build.VERSION.SDK_INT < 31) {
            if (Intrinsics.areEqual(route, "bluetooth")) {
                audioManager.setSpeakerphoneOn(false);
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
                return;
            } else {
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
                audioManager.setSpeakerphoneOn(Intrinsics.areEqual(route, "speaker"));
                return;
            }
        }
        Iterator it = audioManager.getAvailableCommunicationDevices().iterator();
        AudioDeviceInfo audioDeviceInfo;
        while (true) {
            if (!it.hasNext()) {
                audioDeviceInfo = null;
                break;
            }
            audioDeviceInfo = (AudioDeviceInfo) it.next();
            // Switch on the route name; any other route picks the built-in speaker
            int hash = route.hashCode();
            if (hash != -805885608) {
                if (hash != 113139839) {
                    if (hash == 1968882350 && route.equals("bluetooth")) {
                        type = audioDeviceInfo.getType();
                        // Unlike getAvailableRoutes, this bluetooth match accepts only types 7 and
                        // 26, not 8.
                        if (type != 7 && type != 26) {
                            continue;
                        }
                        break;
                    }
                } else if (route.equals("wired")) {
                    type = audioDeviceInfo.getType();
                    if (type != 3 && type != 4 && type != 22) {
                        continue;
                    }
                    break;
                }
            } else if (route.equals("earpiece")) {
                if (audioDeviceInfo.getType() != 1) {
                    continue;
                }
                break;
            }
            if (audioDeviceInfo.getType() == 2) {
                break;
            }
        }
        if (audioDeviceInfo != null) {
            AudioRouteHelper.setCommunicationDevice(audioManager, audioDeviceInfo);
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
        ((AudioManager) getSystemService("audio")).registerAudioDeviceCallback(deviceCallback, handler);
        refreshAudioState();
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = NotificationChannels.voiceChannel();
            NotificationChannels.quiet(notificationChannel);
            ((NotificationManager) getSystemService("notification")).createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public final void onDestroy() {
        ((AudioManager) getSystemService("audio")).unregisterAudioDeviceCallback(deviceCallback);
        // Pending delayed refreshes are dropped before active is cleared, so none can run against
        // the torn-down state.
        handler.removeCallbacksAndMessages(null);
        active = false;
        // With active false, this call forces no route. If communicationModeSet is true, it clears
        // the communication device or SCO state and restores normal mode.
        applyAudioRoute();
        android.os.PowerManager.WakeLock wakeLock = proximityWakeLock;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        proximityWakeLock = null;
        android.os.PowerManager.WakeLock wakeLock2 = voiceWakeLock;
        if (wakeLock2 != null && wakeLock2.isHeld()) {
            wakeLock2.release();
        }
        voiceWakeLock = null;
        instance = null;
        contentText = null;
        ResourceUtil.setRouteUpdater(null);
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The leave action from the notification reports "leaveVoice" to the channel (if one is
        // set) and stops the service without posting the notification again.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "overlink.LEAVE_VOICE")) {
            io.pigeon.codec.MethodChannel channel = MethodChannelHolder.channel;
            if (channel != null) {
                channel.invokeMethod("leaveVoice", null, null);
            }
            stopSelf();
            return 2;
        }
        // Every other start posts the notification and enters the foreground. Since 47851 is the
        // id updateNotification reuses, later updates replace this notification.
        Notification notification = buildNotification();
        if (Build.VERSION.SDK_INT >= 30) {
            PhoneCallForeground.start(this, notification);
        } else {
            startForeground(47851, notification);
        }
        // The null check limits lock creation and the run of routeRunnable to the first start
        // after creation, because only onDestroy resets voiceWakeLock to null.
        if (this.voiceWakeLock == null) {
            android.os.PowerManager.WakeLock newLock = ((android.os.PowerManager) getSystemService("power")).newWakeLock(android.os.PowerManager.PARTIAL_WAKE_LOCK, "OVERLINK:Voice");
            newLock.setReferenceCounted(false);
            this.voiceWakeLock = newLock;
            this.routeRunnable.run();
        }
        return 2;
    }

    /**
     * Text falls back from contentText to defaultContentText to a built-in sentence. The title
     * falls back from callerName to a fixed label. The leave action points back at this service
     * with the LEAVE_VOICE action, which onStartCommand handles.
     */
    public final Notification buildNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
        intent.addFlags(603979776);
        // FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT
        PendingIntent activity = PendingIntent.getActivity(this, 0, intent, 201326592);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? NotificationChannels.voiceBuilder(this) : new Notification.Builder(this);
        String text = contentText;
        if (text == null) {
            text = defaultContentText;
            if (text == null) {
                text = "Ses bağlantısı aktif. Uygulamaya dönmek için dokunun.";
            }
        }
        Notification.Builder ongoingBuilder = builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(callerName != null ? callerName : "OVERLINK sesli görüşme").setContentText(text).setOnlyAlertOnce(true).setContentIntent(activity).setOngoing(true);
        String leaveText = leaveActionText;
        if (leaveText == null) {
            leaveText = "Sesten ayrıl";
        }
        ongoingBuilder.addAction(new Notification.Action.Builder(android.R.drawable.ic_menu_close_clear_cancel, leaveText, PendingIntent.getService(this, 1, new Intent(this, OverlinkVoiceService.class).setAction("overlink.LEAVE_VOICE"), 201326592)).build()).setCategory("call");
        // The participant list is shown only when no explicit contentText is set. With 9
        // participants, six lines appear and the summary reads "+3 kişi daha". With six or fewer,
        // there is no summary.
        if (contentText == null && !((Collection) participants).isEmpty()) {
            Notification.InboxStyle inboxStyle = new Notification.InboxStyle().setBigContentTitle(callerName != null ? callerName : "OVERLINK sesli görüşme");
            Iterator it = CollectionsKt.take((Iterable) participants, 6).iterator();
            while (it.hasNext()) {
                inboxStyle.addLine((String) it.next());
            }
            if (((List) participants).size() > 6) {
                inboxStyle.setSummaryText("+" + (((List) participants).size() - 6) + " kişi daha");
            }
            builder.setStyle(inboxStyle);
        }
        Notification notification = builder.build();
        return notification;
    }

    /**
     * Route choice: preferredRoute if available, otherwise bluetooth, wired, then speaker. For
     * example, with preferred "speaker" and bluetooth present, the route is speaker and the system
     * default is bluetooth, so the route is forced. With preferred "auto", the route matches the
     * system default and nothing is forced. Any exception ends the method early, leaving
     * proximityEnabled and lastRouteKey as they were.
     */
    public final void applyAudioRoute() {
        AudioManager audioManager = (AudioManager) getSystemService("audio");
        try {
            ArrayList availableRoutes = getAvailableRoutes(audioManager);
            String route = "speaker";
            if (availableRoutes.contains(preferredRoute)) {
                route = preferredRoute;
            } else if (availableRoutes.contains("bluetooth")) {
                route = "bluetooth";
            } else if (availableRoutes.contains("wired")) {
                route = "wired";
            }
            boolean forceRoute = false;
            if (this.active) {
                forceRoute = true;
                // The earpiece, and bluetooth while bluetoothBlocked is true, are always forced.
                // Other routes are forced only when they differ from the route the system is taken
                // to prefer.
                if (!route.equals("earpiece") && (!route.equals("bluetooth") || !bluetoothBlocked)) {
                    // No need to take over routing when the system already picks this route
                    String systemRoute = "speaker";
                    if (availableRoutes.contains("bluetooth")) {
                        systemRoute = "bluetooth";
                    } else if (availableRoutes.contains("wired")) {
                        systemRoute = "wired";
                    }
                    forceRoute = !route.equals(systemRoute);
                }
            }
            if (forceRoute) {
                if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }
                setRoute(route, audioManager);
                this.communicationModeSet = true;
            } else if (this.communicationModeSet) {
                if (Build.VERSION.SDK_INT >= 31) {
                    audioManager.clearCommunicationDevice();
                } else {
                    audioManager.stopBluetoothSco();
                    audioManager.setBluetoothScoOn(false);
                    audioManager.setSpeakerphoneOn(false);
                }
                if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
                this.communicationModeSet = false;
            }
            // This flag is the only input that updateProximityLock reads, which is why
            // refreshAudioState runs that method after this one.
            this.proximityEnabled = this.active && route.equals("earpiece");
            if (this.active) {
                notifyRouteChanged(route, availableRoutes);
            }
        } catch (Exception ignored) {
        }
    }

    public final void notifyRouteChanged(String route, ArrayList routes) {
        // Joins the route list and the current route into one key, such as
        // "speaker,earpiece|earpiece". The limit of -1 means no truncation. Equal keys skip the
        // channel call, so repeated refreshes send only real changes.
        String routeKey = CollectionsKt.joinToString(routes, ",", "", "", -1, "...", null) + "|" + route;
        if (routeKey.equals(this.lastRouteKey)) {
            return;
        }
        this.lastRouteKey = routeKey;
        io.pigeon.codec.MethodChannel channel = MethodChannelHolder.channel;
        if (channel != null) {
            channel.invokeMethod("audioRoutes", MapsKt.mapOf(new Pair("available", routes), new Pair("current", route)), null);
        }
    }

    public final void refreshAudioState() {
        applyAudioRoute();
        updateProximityLock();
        // A second step is posted 700 ms later on the same handler. onDestroy removes it if it has
        // not yet run.
        MainThreadStep delayedRefresh = new MainThreadStep(8, this);
        this.handler.postDelayed(delayedRefresh, 700L);
    }

    /**
     * The lock is created once and is not reference counted, so a single release frees it however
     * many times it was acquired. It is released when proximity is off or when the device lacks
     * the proximity wake-lock level.
     */
    public final void updateProximityLock() {
        android.os.PowerManager powerManager = (android.os.PowerManager) getSystemService("power");
        if (!this.proximityEnabled || !powerManager.isWakeLockLevelSupported(android.os.PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            android.os.PowerManager.WakeLock wakeLock = this.proximityWakeLock;
            if (wakeLock == null || !wakeLock.isHeld()) {
                return;
            }
            wakeLock.release();
            return;
        }
        if (this.proximityWakeLock == null) {
            android.os.PowerManager.WakeLock newLock = powerManager.newWakeLock(android.os.PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "OVERLINK:Proximity");
            newLock.setReferenceCounted(false);
            this.proximityWakeLock = newLock;
        }
        android.os.PowerManager.WakeLock wakeLock2 = this.proximityWakeLock;
        // Acquiring only when the lock is not held keeps repeated refreshes from stacking acquire
        // calls.
        if (wakeLock2 == null || !wakeLock2.isHeld()) {
            android.os.PowerManager.WakeLock wakeLock3 = this.proximityWakeLock;
            if (wakeLock3 != null) {
                wakeLock3.acquire();
            }
        }
    }

}
