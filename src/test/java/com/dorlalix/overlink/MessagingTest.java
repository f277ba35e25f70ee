/*
 * Robolectric tests for the push path: OverlinkFirebaseMessaging is started with messaging-event
 * intents, and the tests check the notifications it posts, the preferences it writes and the calls
 * it sends to Dart. The overlink_push preferences hold the signed-in user, push key, origin and
 * per-conversation history, so tests seed them before pushing. Encrypted bodies are sealed locally
 * with AES-GCM under additional data naming sender and recipient, and varying key or data checks
 * the fallbacks. The last tests drive the task, delegate, retention and retry helpers directly.
 */
package com.dorlalix.overlink;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;

import app.dispatch.*;

import com.valsaza.webrtc.audio.AudioTask;

import dispatch.ValueTask;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.*;
import java.util.*;

import javax.crypto.Cipher;
import javax.crypto.spec.*;

import m2.PendingTask;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import tasks.CompletionHandler;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    /**
     * PAIR names a stored one-to-one key and E2E is the header placed in front of each sealed
     * body. K is KEY in unpadded Base64url, the form in which keys are handed over, so stored keys
     * and the sealing key match.
     */
    static final String N = "overlink/notifications", PAIR = "bbbbbbbbbbbb.aaaaaaaaaaaa", E2E = "e2e1.aaaaaaaaaaaa.bbbbbbbbbbbb.";
    static final String G = "00000000-0000-0000-0000-00000000000a";
    static final byte[] KEY = new byte[32];
    static final String K = Base64.getUrlEncoder().withoutPadding().encodeToString(KEY);
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager nm = app.getSystemService(NotificationManager.class);
    /**
     * Mode 0 is MODE_PRIVATE; this is the store the service reads for the user, key, origin and
     * history.
     */
    final SharedPreferences prefs = app.getSharedPreferences("overlink_push", 0);

    @Before
    public void allow() {
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // commit is synchronous, so the user is stored before any push reads it. Every push is
        // checked against this user, and without one nothing is shown.
        prefs.edit().putString("userId", "u1").commit();
    }

    /**
     * Encrypts text with AES-GCM using a 128-bit tag and a fixed 12-byte nonce, binding aad as
     * additional data. The result is a fixed prefix, a dot and the unpadded Base64url ciphertext
     * with its tag, so opening it with another key or aad fails authentication.
     */
    static String seal(byte[] key, String aad, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, new byte[12]));
        cipher.updateAAD(aad.getBytes(UTF_8));
        return "AAAAAAAAAAAAAAAA." + Base64.getUrlEncoder().withoutPadding().encodeToString(cipher.doFinal(text.getBytes(UTF_8)));
    }

    /** An announcement unless extras say otherwise. */
    static Intent push(String... extras) throws Exception {
        // Extras are name/value pairs applied after the defaults, so a later kind or expiresAt
        // overrides them. expiresAt is one minute ahead in epoch milliseconds, and an odd count of
        // extras throws on the missing value.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("kind", "announcement").putExtra("expiresAt", "" + (System.currentTimeMillis() + 60000));
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        start(intent);
        return intent;
    }

    /** As Android starts the messaging service with an intent; waits until the service stops that start. */
    static void start(Intent intent) throws InterruptedException {
        // startCommand only hands the intent over and the work finishes asynchronously. The loop
        // polls up to 2000 times, 5 ms apart (about 10 s), running main-looper tasks until the
        // service stops itself.
        Service service = Robolectric.buildService(OverlinkFirebaseMessaging.class, intent).create().startCommand(0, 1).get();
        for (int i = 0; i < 2000 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    String text(String eventId) {
        // Notifications are posted under the hash code of their event id.
        return shadowOf(nm).getNotification(eventId.hashCode()).extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void pushBecomesNotificationAndNewTokenReachesDart() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        DartSide.invoke(activity.messenger, N, "setUser", Map.of("userId", "u1"));
        DartSide.invoke(activity.messenger, N, "setE2eKeys", Map.of("keys", Map.of(PAIR, K, "g." + G + ".3", K)));
        String e2e = E2E + seal(KEY, "e2e1|s1|u1", "Merhaba");
        push("eventId", "e1", "senderId", "s1", "e2e", e2e);
        // While the activity is in the foreground, the push posts no notification.
        assertEquals(0, shadowOf(nm).size());
        controller.pause().stop();
        // After pause and stop, the same event id e1 is shown, so the foreground push did not mark
        // it as already handled.
        push("eventId", "e1", "senderId", "s1", "e2e", e2e);
        // A group message names the group and the number 3 in both its header and its aad, and its
        // key is found under the name g.<group>.3 set above.
        push("eventId", "g", "e2gSender", "s1", "e2g", "e2g1." + G + ".3." + seal(KEY, "e2g1|" + G + "|3|s1", "Grup"));
        assertEquals("Merhaba", text("e1"));
        assertEquals("Grup", text("g"));

        // A new token reaches the service as a started intent, which is run like a push. Dart then
        // receives tokenRefresh, and getToken answers the same token.
        com.google.firebase.messaging.FirebaseMessaging.getInstance(storage.AppContexts.get()).newToken(app, "t1");
        start(shadowOf(app).getNextStartedService());
        io.pigeon.codec.MethodCall sent = DartSide.sent(activity.messenger, N).get(0);
        assertEquals("tokenRefresh t1", sent.method + " " + sent.arguments);
        assertEquals("t1", DartSide.invoke(activity.messenger, N, "getToken", null));
        controller.destroy();
    }

    @Test
    public void pushesFailingTheChecksShowNothing() throws Exception {
        // Each push fails one check: another recipient, an expiry in the past, a non-numeric
        // expiry and, last, no stored user.
        push("recipientId", "u2");
        push("expiresAt", "1000");
        push("expiresAt", "yarın");
        prefs.edit().remove("userId").commit();
        push();
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void previewOnlyFromLocalhostWithKey() throws Exception {
        List<String> keys = new ArrayList<>();
        // Serves /push/preview on a free loopback port and records the key header of every request
        // it receives.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/push/preview", x -> {
            keys.add(x.getRequestHeaders().getFirst("x-overlink-push-key"));
            byte[] body = "{\"ok\":true,\"body\":\"Selam\",\"recipientId\":\"u1\"}".getBytes(UTF_8);
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        // id drops G's first character, and appending 1, 2 and 3 gives each push its own event id.
        String origin = "http://localhost:" + server.getAddress().getPort(), id = G.substring(1);
        try {
            prefs.edit().putString("origin", origin).commit();
            push("eventId", id + 1);
            prefs.edit().putString("pushKey", "k1").commit();
            push("eventId", id + 2);
            prefs.edit().putString("origin", origin.replace("localhost", "127.0.0.1")).commit();
            push("eventId", id + 3);
        } finally {
            server.stop(0);
        }
        assertEquals(List.of("k1"), keys);
        assertEquals("OVERLINK duyurusu", text(id + 1));
        assertEquals("Selam", text(id + 2));
        assertEquals("OVERLINK duyurusu", text(id + 3));
    }

    @Test
    public void e2eNeedsItsKeyAndAad() throws Exception {
        // The pair key is written straight into overlink_e2e without going through Dart.
        app.getSharedPreferences("overlink_e2e", 0).edit().putString(PAIR, K).commit();
        // A 16-byte key, or aad naming u2 instead of the stored user u1, fails to open and the
        // generic message text is shown. A body starting with OVERLINK-SERVER: is replaced by a
        // fixed sentence.
        push("eventId", "k", "senderId", "s1", "e2e", E2E + seal(new byte[16], "e2e1|s1|u1", "x"));
        push("eventId", "a", "senderId", "s1", "e2e", E2E + seal(KEY, "e2e1|s1|u2", "x"));
        push("eventId", "m", "senderId", "s1", "e2e", E2E + seal(KEY, "e2e1|s1|u1", "OVERLINK-SERVER:x"));
        assertEquals("Yeni mesaj", text("k"));
        assertEquals("Yeni mesaj", text("a"));
        assertEquals("Oyun sunucusu paylaşıldı.", text("m"));

        // A call push posts under 47852, and its content intent carries the call id in the same
        // extra MainActivity reads on launch.
        push("kind", "call", "callId", "c1");
        assertEquals("c1", shadowOf(shadowOf(nm).getNotification(47852).contentIntent).getSavedIntent().getStringExtra("overlink_call_id"));
    }

    @Test
    public void groupedHistoryDedupesAndIsCapped() throws Exception {
        // Seeds 199 history entries with increasing at timestamps, so old0 is the oldest.
        for (int i = 0; i < 199; i++) {
            prefs.edit().putString("history.old" + i, "{\"at\":" + (System.currentTimeMillis() - 199 + i) + "}").commit();
        }
        for (int i = 0; i < 8; i++) {
            // Eight pushes to one room, with the last two both e6: the seven distinct ids count
            // once each, the duplicate is dropped, and only five lines are kept.
            push("kind", "message", "roomId", "r1", "eventId", "e" + Math.min(i, 6));
        }
        JSONObject history = new JSONObject(prefs.getString("history.u1:room:r1", null));
        assertEquals(7, history.getInt("count"));
        assertEquals(5, history.getJSONArray("lines").length());
        // The grouped notification is tagged with the room's history key and its title carries the
        // count.
        Notification room = shadowOf(nm).getNotification("u1:room:r1", 47853);
        assertEquals("OVERLINK · 7 mesaj", room.extras.getString(Notification.EXTRA_TITLE));

        // 199 old entries plus the room make 200 histories beside userId. A new conversation adds
        // one more, so the oldest, old0, is evicted and 200 remain.
        push("kind", "message", "senderId", "s9", "eventId", "d1");
        assertNull(prefs.getString("history.old0", null));
        assertEquals(200, prefs.getAll().size() - 1);

        // Sending the grouped notification's delete intent clears that room's history.
        room.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("history.u1:room:r1"));
    }

    @Test
    public void taskRunnerDeliversAParceledPushAndCompletes() throws Exception {
        // Runs the push once through the service to get a real intent, then clears its
        // notification.
        Intent intent = push("eventId", "p");
        nm.cancelAll();
        // Round-trips the extras through a Parcel via BundleParcelable. TaskRunner must show the
        // restored push again and complete the handler's task.
        Parcel parcel = Parcel.obtain();
        new BundleParcelable(intent.getExtras()).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent.replaceExtras(BundleParcelable.CREATOR.createFromParcel(parcel).bundle);
        CompletionHandler handler = new CompletionHandler();
        new TaskRunner(Robolectric.buildService(OverlinkFirebaseMessaging.class).create().get(), intent, handler, 0).run();
        assertTrue(handler.task.isComplete());
        assertEquals("OVERLINK duyurusu", text("p"));
    }

    @Test
    public void delegateRetentionAndOnlyA402Retried() {
        // TransferTask with true sets the notification delegate and with false clears it.
        new TransferTask(app, true, new CompletionHandler()).run();
        assertEquals("com.google.android.gms", nm.getNotificationDelegate());
        new TransferTask(app, false, new CompletionHandler()).run();
        assertNull(nm.getNotificationDelegate());
        // A successful RetentionCallback stores proxy_retention as true.
        new RetentionCallback(app, true).onSuccess(null);
        assertTrue(PrefsHelper.prefs(app).getBoolean("proxy_retention", false));

        Intent intent = new Intent(app, OverlinkFirebaseMessaging.class);
        // handleResponse returns any result other than 402 unchanged. For 402 it restarts the
        // service with the intent and answers a task whose result is -1.
        PendingTask refused = new PendingTask(), taken = new PendingTask();
        refused.setResult(402);
        taken.setResult(-1);
        assertSame(taken, new IntentRetryHandler(app, intent, false).handleResponse(taken));
        assertEquals(-1, ((PendingTask) new IntentRetryHandler(app, intent, false).handleResponse(refused)).getResult());
        assertEquals(intent, shadowOf(app).getNextStartedService());
    }

    @Test
    public void valueTaskCompletesOrFailsItsTask() {
        CompletionHandler value = new CompletionHandler(), failure = new CompletionHandler();
        // AudioTask runs the ValueTask and completes the handler's task with the returned value or
        // with the thrown exception.
        new AudioTask(5, (ValueTask) () -> 42, value).run();
        new AudioTask(5, (ValueTask) () -> {
            throw new IOException("x");
        }, failure).run();
        assertEquals(42, value.task.getResult());
        assertTrue(failure.task.getException() instanceof IOException);
    }
}
