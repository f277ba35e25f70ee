/*
 * Robolectric tests for the Dart channels MainActivity serves beside links: crash and exit
 * diagnostics, downloads, push settings and the file picker. Each test calls a channel and checks
 * replies, error codes and side effects seen through system-service shadows, SharedPreferences and
 * the cache directory. Picker documents come from a registered content provider whose file map is
 * static; it is cleared after each test along with the NotificationUtils statics. Picker calls are
 * asynchronous: a pick starts an activity for result and answers only after onActivityResult.
 */
package com.dorlalix.overlink;

import static android.app.Activity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.*;
import android.webkit.MimeTypeMap;
import app.overlink.bridge.SharedState;
import com.google.firebase.messaging.FirebaseMessaging;
import io.pigeon.codec.*;
import java.io.*;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;
import notifications.NotificationUtils;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;
import push.PushSupport;
import storage.AppContexts;

/** Diagnostics and crash log, downloads, push settings, file picker. */
@RunWith(RobolectricTestRunner.class)
public class OverlinkCallHandlerTest {
    private static final String PUSH = "overlink/notifications";
    /**
     * 43 characters is the unpadded Base64 length of 32 bytes; a key one character shorter is
     * rejected below.
     */
    private static final String KEY = "k".repeat(43);
    private static final String PICKER = "overlink/file_picker";
    /**
     * Field initialisers run for each test, so every test gets a freshly set-up activity and a
     * registered documents provider.
     */
    private final MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
    {
        Robolectric.setupContentProvider(HostLauncher.Documents.class, "overlink.driver");
    }

    @After
    public void reset() {
        // These statics outlive a test, so they are cleared after each one.
        NotificationUtils.foreground = false;
        NotificationUtils.channel = null;
        HostLauncher.Documents.FILES.clear();
    }

    /**
     * Builds a map from alternating name/value arguments. With no pairs it sends an empty map, not
     * null.
     */
    private Object call(String channel, String method, Object... pairs) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) args.put((String) pairs[i], pairs[i + 1]);
        return DartSide.invoke(app.messenger, channel, method, args);
    }

    @Test
    public void firstStartLogsChainedCrashesForPreviousExit() {
        // The default handler and SharedState.enabled are global, so both are saved and restored
        // in finally. The capturing handler goes in first so that the activity's handler chains to
        // it.
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> chained = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> chained.add(e));
        boolean enabled = SharedState.enabled;
        SharedState.enabled = false;
        try {
            MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
            Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
            // A second activity leaves the already installed handler in place.
            Robolectric.buildActivity(MainActivity.class).setup();
            assertSame(installed, Thread.getDefaultUncaughtExceptionHandler());
            Exception crash = new IllegalStateException();
            // The installed handler records the crash and passes the same throwable on to the
            // earlier handler.
            installed.uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), chained);

            String pkg = first.getPackageName();
            var am = first.getSystemService(ActivityManager.class);
            // Of the two exits, the :voice process one is later, yet previousProcessExit reports
            // the main process entry, with PSS given as memoryKb.
            shadowOf(am).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder()
                    .setProcessName(pkg + ":voice").setReason(6).setTimestamp(20).build());
            shadowOf(am).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder()
                    .setProcessName(pkg).setReason(4).setTimestamp(10).setStatus(1).setPss(7).build());
            Map<?, ?> answer = (Map<?, ?>) DartSide.invoke(first.messenger, "overlink/diagnostics", "previousExit", null);
            assertEquals(35, answer.get("androidSdk"));
            Map<?, ?> javaCrash = (Map<?, ?>) answer.get("javaCrash");
            assertEquals("java.lang.IllegalStateException", javaCrash.get("exception"));
            assertTrue(((String) javaCrash.get("frames")).startsWith(getClass().getName()));
            assertEquals("1.0.0", javaCrash.get("version"));
            assertEquals(Map.of("reason", 4, "timeMs", 10L, "status", 1, "memoryKb", 7L), answer.get("previousProcessExit"));
        } finally {
            SharedState.enabled = enabled;
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }

    @Test
    public void downloadTakesOnlyHttpsLinksUnderACleanName() {
        // Success answers null. Backslash, slash, colon, star, question mark, quote, both angle
        // brackets and bar each become an underscore, and the file lands in Download with a
        // numeric prefix.
        assertNull(call("overlink/downloads", "download", "url", "https://cdn.example.com/f", "name", "a\\b/c:*?\"<>|.txt"));
        var manager = shadowOf(app.getSystemService(DownloadManager.class));
        DownloadManager.Request request = manager.getRequest(0);
        assertEquals("a_b_c_______.txt", shadowOf(request).getTitle());
        assertTrue(shadowOf(request).getDestination().getPath().matches(".*/Download/\\d+-a_b_c_______\\.txt"));
        // Plain http, an https URL without a host and a missing url all fail with download_failed,
        // and none of them queues a request.
        for (String bad : new String[] {"http://cdn.example.com/f", "https:///f", null}) {
            assertEquals("download_failed", assertThrows(CodecException.class,
                    () -> call("overlink/downloads", "download", "url", bad)).code);
        }
        assertEquals(1, manager.getRequestCount());
    }

    @Test
    public void pushSettingsStoreOnlyValidKeysAndAnswerTheToken() {
        // Only the two well-formed entries survive. An underscore in place of the dot, a trailing
        // number written as 07 and a 42-character key are each dropped.
        String legacy = "abcdefghijkl.ABCDEFGHIJ-_", group = "g.0123456789abcdef-0123456789abcdef-01.7";
        call(PUSH, "setE2eKeys", "keys", Map.of(legacy, KEY, group, KEY, legacy.replace('.', '_'), KEY,
                group.replace(".7", ".07"), KEY, "abcdefghijkl.abcdefghijkl", KEY.substring(1)));
        assertEquals(Map.of(legacy, KEY, group, KEY), PushSupport.loadKeys(app));
        assertEquals(FirebaseMessaging.getInstance(AppContexts.get()).blockingGetToken(), call(PUSH, "getToken"));
    }

    @Test
    public void setUserWipesPushStateOnlyForANewUser() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        call(PUSH, "setUser", "userId", "u1");
        call(PUSH, "setPushKey", "pushKey", "pk", "origin", "o");
        call(PUSH, "setE2eKeys", "keys", Map.of("abcdefghijkl.abcdefghijkl", KEY));
        notifications.notify(1, new Notification());
        // Setting the same user again keeps the keys, the notification and the push key.
        call(PUSH, "setUser", "userId", "u1");
        SharedPreferences prefs = app.getSharedPreferences("overlink_push", 0);
        assertEquals(List.of(1, 1, "pk"), List.of(PushSupport.loadKeys(app).size(), shadowOf(notifications).size(), prefs.getString("pushKey", "")));

        // A different user wipes the push store down to the new userId and removes all e2e keys
        // and posted notifications.
        call(PUSH, "setUser", "userId", "u2");
        assertEquals(Map.of("userId", "u2"), prefs.getAll());
        assertEquals(List.of(0, 0), List.of(PushSupport.loadKeys(app).size(), shadowOf(notifications).size()));
    }

    /**
     * Stores the bytes in the provider's map and registers them for resolver streams, so the
     * document can be seen either way.
     */
    private Uri document(String name, String text) {
        HostLauncher.Documents.FILES.put(name, text.getBytes());
        Uri uri = Uri.parse("content://overlink.driver/" + Uri.encode(name));
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(text.getBytes()));
        return uri;
    }

    private AtomicReference<ByteBuffer> open(String method, Object args) {
        AtomicReference<ByteBuffer> reply = new AtomicReference<>();
        // Sends the encoded call without waiting; the reply callback stores the envelope once the
        // picker finishes.
        app.messenger.handleMessageFromDart(PICKER, StandardMessageCodec.INSTANCE.encodeMethodCall(new MethodCall(args, method)), reply::set);
        return reply;
    }

    private Object answer(AtomicReference<ByteBuffer> reply, int resultCode, Uri... uris) throws Exception {
        Intent data = new Intent();
        for (Uri uri : uris) {
            // The first URI creates the ClipData and later ones are added to it, as a multi-select
            // result carries them.
            if (data.getClipData() == null) data.setClipData(ClipData.newRawUri("", uri));
            else data.getClipData().addItem(new ClipData.Item(uri));
        }
        // Delivers the result with request code 7184. The copy work then gets up to 500 rounds of
        // 5 ms to answer.
        app.onActivityResult(7184, resultCode, data);
        for (int i = 0; i < 500 && reply.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return StandardMessageCodec.INSTANCE.decodeEnvelope(reply.get());
    }

    @Test
    public void pickMultipleCopiesFilesAndReleaseDeletesReleasedCopies() throws Exception {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        List<?> files = (List<?>) answer(open("pickMultiple", Map.of("mimeTypes", List.of("image/png", "image/png"),
                "extensions", List.of("PDF", "zzz"))), RESULT_OK, document("a.txt", "hello"), document("re?p. ", "xy"));
        Intent started = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals("*/*", started.getType());
        assertArrayEquals(new String[] {"image/png", "application/pdf"}, started.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        Map<?, ?> first = (Map<?, ?>) files.get(0), second = (Map<?, ?>) files.get(1);
        // Names are cleaned, so re?p. with a trailing space becomes re_p; sizes are byte counts.
        assertEquals(List.of("a.txt", 5L, "re_p", 2L), List.of(first.get("name"), first.get("size"), second.get("name"), second.get("size")));
        // A file in a sibling directory under the same cache parent checks that release deletes
        // only copies it was given from the picker.
        File copy = new File((String) first.get("path")), stranger = new File(copy.getParentFile().getParent(), UUID.randomUUID() + "/s");
        assertTrue(stranger.getParentFile().mkdirs() && stranger.createNewFile());

        // Release removes the released copy's directory but leaves the unreleased second copy and
        // the stranger file.
        assertNull(DartSide.invoke(app.messenger, PICKER, "release", Map.of("paths", List.of(copy.getPath(), stranger.getPath()))));
        assertFalse(copy.getParentFile().exists());
        assertTrue(new File((String) second.get("path")).exists() && stranger.exists());
    }

    @Test
    public void pickerAnswersBusyCancelTooManyAndEmptyFile() throws Exception {
        Uri text = document("t.txt", "x");
        // A single pick answers with the first of several returned documents.
        assertEquals("t.txt", ((Map<?, ?>) answer(open("pick", null), RESULT_OK, text, document("u.txt", "y"))).get("name"));
        // While a pick is pending, another pick fails with picker_busy, and cancelling the pending
        // one answers null.
        AtomicReference<ByteBuffer> open = open("pick", null);
        assertEquals("picker_busy", assertThrows(CodecException.class, () -> DartSide.invoke(app.messenger, PICKER, "pick", null)).code);
        assertNull(answer(open, RESULT_CANCELED));

        // Twenty-one documents exceed the 20-file limit and an empty document is refused, each
        // with a message error. Only the first pick's copy stays in transfer-files.
        Uri[] many = new Uri[21];
        Arrays.fill(many, text);
        for (Object[] limit : new Object[][] {{many, "Tek seferde en fazla 20 dosya seçebilirsin."},
                {new Uri[] {document("e.txt", "")}, "Boş dosya gönderilemez."}}) {
            assertEquals(limit[1], assertThrows(CodecException.class, () -> answer(open("pick", null), RESULT_OK, (Uri[]) limit[0])).getMessage());
        }
        assertEquals(1, new File(app.getCacheDir(), "transfer-files").list().length);
    }
}
