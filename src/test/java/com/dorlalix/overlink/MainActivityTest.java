/*
 * Robolectric tests for how MainActivity turns its launch intent and later intents into messages
 * for the Dart side. Each test builds the activity with a starting intent and asks a channel what
 * it holds for that intent. It then feeds further intents through newIntent and checks the calls
 * the activity pushed out on the same channel. Deep links, opened notifications and incoming-call
 * taps each use their own channel.
 */
package com.dorlalix.overlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Wraps a URI in an ACTION_VIEW intent, the only action the deep-link rules accept: an
     * ACTION_SEND with the same URI yields null below.
     */
    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void deepLinksReachDartOrWaitForInitialLink() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, view("overlink://join/abc")).setup();
        MainActivity activity = controller.get();
        // The launch link is not pushed to Dart; Dart has to ask for it with getInitialLink.
        assertEquals("overlink://join/abc", DartSide.invoke(activity.messenger, "overlink/links", "getInitialLink", null));

        controller.newIntent(view("https://overlink.dorlalix.com.tr/u/deniz"));
        // A host other than the app's own is filtered out, so only one of these two new intents
        // produces a link call.
        controller.newIntent(view("https://example.com/u/deniz"));
        List<io.pigeon.codec.MethodCall> sent = DartSide.sent(activity.messenger, "overlink/links");
        assertEquals(1, sent.size());
        assertEquals("link", sent.get(0).method);
        assertEquals("https://overlink.dorlalix.com.tr/u/deniz", sent.get(0).arguments);
    }

    @Test
    public void deepLinkRules() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals("OVERLINK://JOIN/Abc", MainActivity.getDeepLinkUrl(view("OVERLINK://JOIN/Abc")));
        } finally {
            // Restored in finally so that a failing assertion does not leave the Turkish locale in
            // place for later tests.
            Locale.setDefault(locale);
        }
        // Custom-scheme links pass for join and user but not for room. Web links need https, the
        // exact host and a path: joinx and an empty path both fail.
        assertEquals("overlink://user", MainActivity.getDeepLinkUrl(view("overlink://user")));
        assertEquals("https://overlink.dorlalix.com.tr/join/x", MainActivity.getDeepLinkUrl(view("https://overlink.dorlalix.com.tr/join/x")));
        assertNull(MainActivity.getDeepLinkUrl(view("overlink://room/x")));
        assertNull(MainActivity.getDeepLinkUrl(view("http://overlink.dorlalix.com.tr/join/x")));
        assertNull(MainActivity.getDeepLinkUrl(view("https://overlink.dorlalix.com.tr/joinx")));
        assertNull(MainActivity.getDeepLinkUrl(view("https://overlink.dorlalix.com.tr")));
        // A wrong action, missing data and a null intent all give null rather than throwing.
        assertNull(MainActivity.getDeepLinkUrl(new Intent(Intent.ACTION_SEND, Uri.parse("overlink://join/x"))));
        assertNull(MainActivity.getDeepLinkUrl(new Intent(Intent.ACTION_VIEW)));
        assertNull(MainActivity.getDeepLinkUrl(null));
    }

    @Test
    public void openedNotificationsReachDart() {
        Bundle event = new Bundle();
        event.putString("kind", "message");
        event.putString("roomId", "r1");
        Intent tapped = new Intent().putExtra("overlink_push_event", event);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tapped).setup();
        MainActivity activity = controller.get();
        // A tapped push carries its event as a Bundle extra and reaches Dart as a map with the
        // bundle's keys. As the launch intent, it is only held for getInitialNotification and
        // nothing is sent.
        Map<?, ?> initial = (Map<?, ?>) DartSide.invoke(activity.messenger, "overlink/notifications", "getInitialNotification", null);
        assertEquals("r1", initial.get("roomId"));
        assertTrue(DartSide.sent(activity.messenger, "overlink/notifications").isEmpty());

        controller.newIntent(new Intent().putExtra("overlink_push_event", event));
        List<io.pigeon.codec.MethodCall> sent = DartSide.sent(activity.messenger, "overlink/notifications");
        assertEquals("notificationOpened", sent.get(0).method);
        assertEquals("message", ((Map<?, ?>) sent.get(0).arguments).get("kind"));

        // Once a newer intent without the push extra has arrived, getInitialNotification answers
        // null instead of the launch event.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertNull(DartSide.invoke(activity.messenger, "overlink/notifications", "getInitialNotification", null));
    }

    @Test
    public void incomingCallNotificationOpensTheCallOnce() {
        // Grants the runtime notification permission so that showCallNotification is allowed to
        // post.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("overlink_call_id", "c1")).setup();
        MainActivity activity = controller.get();
        // showCallNotification answers true for a call id and false for an empty one, so only the
        // c2 call is posted, under id 47852.
        assertEquals(true, DartSide.invoke(activity.messenger, "overlink/incoming_call", "showCallNotification",
                Map.of("callId", "c2", "callerName", "Deniz")));
        assertEquals(false, DartSide.invoke(activity.messenger, "overlink/incoming_call", "showCallNotification",
                Map.of("callId", "", "callerName", "Deniz")));

        Notification posted = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(47852);
        // The posted content intent is replayed twice, yet only two calls are sent in all. The
        // first carries the launch call id c1 and the second opens c2 once, so the repeated tap is
        // not delivered again.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        controller.newIntent(tap);
        controller.newIntent(tap);
        List<io.pigeon.codec.MethodCall> sent = DartSide.sent(activity.messenger, "overlink/incoming_call");
        assertEquals(2, sent.size());
        assertEquals("c1", sent.get(0).arguments);
        assertEquals("incomingCallOpened", sent.get(1).method);
        assertEquals("c2", sent.get(1).arguments);
    }
}
