/*
 * Drives the voice call service through its Dart channel and through AudioManager state under
 * Robolectric. One end-to-end test starts the service from the channel, checks its wake lock,
 * notification and route messages, then leaves and stops it. Two more tests call the static route
 * listing and refreshAudioState directly against faked output and communication devices. The
 * service keeps route preference, Bluetooth blocking and content text in static fields, so
 * resetStatics must run after every test or one test's choices leak into the next.
 */
package com.dorlalix.overlink;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
public class OverlinkVoiceServiceTest {
    private static final String V = "overlink/voice";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService("audio");
    /**
     * Shadow used to fake the device lists that the service reads from the AudioManager above.
     */
    private final ShadowAudioManager devices = shadowOf(audio);

    @After
    public void resetStatics() {
        OverlinkVoiceService.preferredRoute = "auto";
        OverlinkVoiceService.bluetoothBlocked = false;
        OverlinkVoiceService.contentText = null;
        c2.ResourceUtil.setNotificationInfo(null);
        bridge.MethodChannelHolder.channel = null;
    }

    /** Output devices of the given types; also the communication devices. */
    private void setDevices(int... types) {
        // Each int becomes an AudioDeviceInfo of that type; the same list is given as both outputs
        // and communication devices, so a type set here counts in either lookup.
        List outputs = CollectionsKt.map(Arrays.stream(types).boxed().toList(),
                type -> AudioDeviceInfoBuilder.newBuilder().setType(type).build());
        devices.setOutputDevices(outputs);
        devices.setAvailableCommunicationDevices(outputs);
    }

    private Notification shown() {
        // Fetches the service's notification by its fixed id, 47851; a repost under the same id
        // replaces what this returns.
        return shadowOf((NotificationManager) app.getSystemService("notification")).getNotification(47851);
    }

    @Test
    public void voiceCallRunsFromTheVoiceChannel() {
        // Without this grant the service's notification would not be posted and shown() would find
        // nothing.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        app.dart.MessengerImpl dart = Robolectric.buildActivity(MainActivity.class).setup().get().messenger;
        // Before start the channel reports not connected.
        assertEquals(false, DartSide.invoke(dart, V, "connected", null));
        assertNull(DartSide.invoke(dart, V, "start", null));
        // Start goes through the application, so the test builds the service from the intent it
        // queued and runs create and one start command.
        ServiceController<OverlinkVoiceService> voice = Robolectric.buildService(OverlinkVoiceService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        PowerManager.WakeLock wakeLock = voice.get().voiceWakeLock;
        assertTrue(wakeLock.isHeld());
        // With no faked devices the only route is the speaker, which is also the current one.
        Map routes = Map.of("available", List.of("speaker"), "current", "speaker");
        assertEquals(routes, DartSide.invoke(dart, V, "audioRoutes", null));

        // Nine participants: six fit as text lines and the remaining three are counted in the
        // summary, 9 - 6 = 3.
        List<String> names = List.of("a", "b", "c", "d", "e", "f", "g", "h", "i");
        DartSide.invoke(dart, V, "notificationInfo", Map.of("callerName", "Oda", "participants", names, "leaveText", "Ayrıl"));
        Notification notification = shown();
        assertEquals("Oda", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(6, notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        assertEquals("+3 kişi daha", notification.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
        assertEquals("Ayrıl", notification.actions[0].title);
        // While reconnecting the participant lines are dropped; once connected answers true they
        // come back.
        DartSide.invoke(dart, V, "reconnecting", null);
        assertNull(shown().extras.get(Notification.EXTRA_TEXT_LINES));
        assertEquals(true, DartSide.invoke(dart, V, "connected", null));
        assertEquals(6, shown().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);

        DartSide.invoke(dart, V, "bluetoothMic", true);
        assertTrue(OverlinkVoiceService.bluetoothBlocked);
        // A route choice resends the routes even when they did not change.
        DartSide.invoke(dart, V, "audioRoute", "speaker");
        // Index 1 of the messages sent to Dart is the routes map, equal to the first answer
        // because nothing changed.
        assertEquals(2, DartSide.sent(dart, V).size());
        assertEquals(routes, DartSide.sent(dart, V).get(1).arguments);
        assertSame(DartSide.NOT_IMPLEMENTED, DartSide.invoke(dart, V, "hold", null));

        // The leave action reaches Dart as a third message, leaveVoice, and the service stops
        // itself.
        voice.withIntent(new Intent("overlink.LEAVE_VOICE")).startCommand(0, 2);
        assertEquals("leaveVoice", DartSide.sent(dart, V).get(2).method);
        assertTrue(shadowOf(voice.get()).isStoppedBySelf());
        DartSide.invoke(dart, V, "stop", null);
        assertEquals(OverlinkVoiceService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroy releases the wake lock and clears both the static instance and the route updater
        // hook.
        voice.destroy();
        assertFalse(wakeLock.isHeld());
        assertNull(OverlinkVoiceService.instance);
        assertNull(util.ResourceUtil.routeUpdater);
    }

    @Test
    public void availableRoutesListEachKindOnceInOrder() {
        // With no devices listed the speaker is still offered.
        assertEquals(List.of("speaker"), OverlinkVoiceService.getAvailableRoutes(audio));
        // Five device types collapse to three kinds, each listed once, in the order speaker,
        // wired, bluetooth even though the speaker type comes last in the input.
        setDevices(26, 22, 8, 7, 2);
        assertEquals(List.of("speaker", "wired", "bluetooth"), OverlinkVoiceService.getAvailableRoutes(audio));
        // An earpiece listed only as a communication device still counts.
        devices.setAvailableCommunicationDevices(List.of(AudioDeviceInfoBuilder.newBuilder().setType(1).build()));
        assertEquals(List.of("speaker", "earpiece", "wired", "bluetooth"), OverlinkVoiceService.getAvailableRoutes(audio));
    }

    @Test
    public void applyAudioRouteForcesOnlyWhatTheSystemWouldNotPick() {
        // Marks wake lock level 32 as supported so the proximity wake lock asserted below can be
        // held.
        shadowOf((PowerManager) app.getSystemService("power")).setIsWakeLockLevelSupported(32, true);
        setDevices(2, 1);
        ServiceController<OverlinkVoiceService> controller = Robolectric.buildService(OverlinkVoiceService.class).create();
        OverlinkVoiceService voice = controller.get();
        // Creating the service alone leaves the audio mode and communication device untouched.
        assertEquals(0, audio.getMode());
        assertNull(audio.getCommunicationDevice());

        // Choosing the earpiece makes refresh force it: mode 3 (MODE_IN_COMMUNICATION), the type 1
        // device as communication device, and the proximity lock held.
        OverlinkVoiceService.preferredRoute = "earpiece";
        voice.refreshAudioState();
        assertEquals(3, audio.getMode());
        assertEquals(1, audio.getCommunicationDevice().getType());
        assertTrue(voice.proximityWakeLock.isHeld());

        // Bluetooth is what the system picks anyway, so the earpiece takeover is undone.
        OverlinkVoiceService.preferredRoute = "wired";
        // No wired device is among types 2, 1 and 7, so the preference is not met and Bluetooth
        // becomes current; lastRouteKey holds the available routes joined by commas, a bar, then
        // the current route.
        setDevices(2, 1, 7);
        voice.refreshAudioState();
        assertEquals(0, audio.getMode());
        assertNull(audio.getCommunicationDevice());
        assertFalse(voice.proximityWakeLock.isHeld());
        assertEquals("speaker,earpiece,bluetooth|bluetooth", voice.lastRouteKey);

        // With Bluetooth blocked, refresh goes back to communication mode and selects the type 7
        // device.
        OverlinkVoiceService.bluetoothBlocked = true;
        voice.refreshAudioState();
        assertEquals(3, audio.getMode());
        assertEquals(7, audio.getCommunicationDevice().getType());

        // Destroy puts back normal mode 0 and clears the communication device.
        controller.destroy();
        assertEquals(0, audio.getMode());
        assertNull(audio.getCommunicationDevice());
    }
}
