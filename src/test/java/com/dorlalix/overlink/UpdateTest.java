/*
 * Checks the in-app update flow on the overlink/update channel, with UpdateManager's static
 * setters choosing the store's answer or failure. Each test gets a fresh MainActivity. The tests
 * assert check and immediate answers, the request codes of started update flows, the lastCheck and
 * dismissedAt timestamps in the overlink_update preferences, and the messages pushed to Dart.
 * reset restores UpdateManager's static state, which would otherwise carry into later tests.
 */
package com.dorlalix.overlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import app.dispatch.DispatchContext;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import update.UpdateManager;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        prefs = activity.getSharedPreferences("overlink_update", 0);
    }

    @After
    public void reset() {
        // The destroy test has already torn the activity down, so the lifecycle calls are skipped
        // for it.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        UpdateManager.setFailure(null);
        // setUpdate(1, 0) is the state that check answers as current in the first test.
        UpdateManager.setUpdate(1, 0);
    }

    private Object call(String method, Object args) {
        return DartSide.invoke(activity.messenger, "overlink/update", method, args);
    }

    private int startedFor() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // -1 means no activity was started for a result since the last read.
        return started == null ? -1 : started.requestCode;
    }

    @Test
    public void checkAndCompleteWithNoUpdate() {
        assertEquals("current", call("check", null));
        assertEquals(-1, startedFor());
        assertNull(call("complete", null));
    }

    @Test
    public void checkSkipsWithinADayAndAWeekOfDismissalUnlessForced() {
        UpdateManager.setUpdate(2, 0);
        long now = System.currentTimeMillis();
        // The first check finds the update, starts flow 47861 and stores lastCheck at or after
        // now.
        assertEquals("available", call("check", null));
        assertEquals(47861, startedFor());
        assertTrue(prefs.getLong("lastCheck", 0L) >= now);
        // A second check within a day is snoozed and starts nothing; passing true skips the
        // snooze.
        assertEquals("snoozed", call("check", null));
        assertEquals(-1, startedFor());
        assertEquals("available", call("check", true));
        assertEquals(47861, startedFor());

        // Only a cancel on request 47861 records dismissedAt; an OK result, or a cancel on 47862,
        // leaves it at 0.
        activity.onActivityResult(47861, Activity.RESULT_OK, null);
        assertEquals(0L, prefs.getLong("dismissedAt", 0L));
        activity.onActivityResult(47862, Activity.RESULT_CANCELED, null);
        assertEquals(0L, prefs.getLong("dismissedAt", 0L));
        activity.onActivityResult(47861, Activity.RESULT_CANCELED, null);
        assertTrue(prefs.getLong("dismissedAt", 0L) >= now);

        // With lastCheck over a day old the recent dismissal still snoozes; only once dismissedAt
        // is older than 7 × DAY, 604800000 ms, does check report available again.
        prefs.edit().putLong("lastCheck", now - DAY - 1000).apply();
        assertEquals("snoozed", call("check", null));
        prefs.edit().putLong("dismissedAt", now - 7 * DAY - 1000).apply();
        assertEquals("available", call("check", null));
    }

    @Test
    public void answersFollowTheStore() {
        // A store failure makes check answer unavailable and immediate answer false.
        UpdateManager.setFailure(new IllegalStateException("store"));
        assertEquals("unavailable", call("check", null));
        assertEquals(false, call("immediate", null));
        UpdateManager.setFailure(null);
        // With no failure but no newer version, immediate is still false and starts nothing.
        assertEquals(false, call("immediate", null));
        assertEquals(-1, startedFor());
        UpdateManager.setUpdate(2, 0);
        assertEquals(true, call("immediate", null));
        assertEquals(47862, startedFor());

        // Setting the second value to 11 pushes one message to Dart unprompted; check then answers
        // downloaded despite a fresh lastCheck, sends downloaded again and starts no flow.
        UpdateManager.setUpdate(2, 11);
        assertEquals(1, DartSide.sent(activity.messenger, "overlink/update").size());
        prefs.edit().putLong("lastCheck", System.currentTimeMillis()).apply();
        assertEquals("downloaded", call("check", null));
        assertEquals(2, DartSide.sent(activity.messenger, "overlink/update").size());
        assertEquals("downloaded", DartSide.sent(activity.messenger, "overlink/update").get(1).method);
        assertEquals(-1, startedFor());
    }

    @Test
    public void destroyUnregistersTheInstallListener() {
        DispatchContext prompt = activity.updatePrompt;
        controller.pause().stop().destroy();
        // After destroy the install listener list is empty, later update changes no longer reach
        // Dart, and the channel has no handler left.
        assertTrue(((UpdateManager) prompt.updateManager).registry.listeners.isEmpty());
        UpdateManager.setUpdate(1, 11);
        assertTrue(DartSide.sent(activity.messenger, "overlink/update").isEmpty());
        assertEquals(DartSide.NOT_IMPLEMENTED, call("check", null));
    }
}
