/*
 * Exercises the WebView bridge's Pigeon plumbing without a Flutter engine: a MessengerImpl and
 * ApiRegistrar share one InstanceRegistry, host objects are registered under identifiers, and
 * tasks send callbacks to Dart handlers that decode each message into got. Further tests cover
 * reply decoding into Unit or failures, the webkit boundary proxy, picker intent MIME types, and
 * result routing through ActivityBindingImpl. The last one copies a selected content URI into a
 * file through the HostLauncher.Documents provider, whose static FILES map must be cleared after
 * use.
 */
package com.dorlalix.overlink;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.database.*;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.*;
import app.bridge.AppBridge;
import app.channel.*;
import app.dart.MessengerImpl;
import app.dispatch.*;
import app.embedding.ActivityBindingImpl;
import app.fileselector.*;
import channel.ScriptMessageChannel;
import com.valsaza.webrtc.audio.AudioTask;
import io.pigeon.codec.MessageReply;
import java.io.*;
import java.lang.reflect.*;
import java.util.*;
import kotlin.*;
import org.chromium.support_lib_boundary.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebViewFileSelectorTest {
    /**
     * Prefix of every Pigeon channel name; the API and method part follow it.
     */
    static final String PIGEON = "dev.flutter.pigeon.webview_flutter_android.";
    final MessengerImpl messenger = new MessengerImpl();
    final ApiRegistrar registrar = new ApiRegistrar(messenger);
    final InstanceRegistry registry = registrar.instanceRegistry;
    final InstanceManagerHolder holder = new InstanceManagerHolder(registrar);
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final WebView webView = new WebView(activity);
    /**
     * A WebResourceRequest whose every method returns null; only its identity matters to the
     * registry.
     */
    final Object request = proxy((p, m, a) -> null, WebResourceRequest.class);
    final ScriptMessageChannel script = new ScriptMessageChannel(holder);
    final List<Object> got = new ArrayList<>();
    final ActivityBindingImpl binding = new ActivityBindingImpl(activity);
    final AppBridge bridge = new AppBridge(0, binding);
    /**
     * Three bytes used as file content.
     */
    final byte[] bytes = "ses".getBytes();

    Object proxy(InvocationHandler handler, Class<?>... types) {
        // Uses the first interface's class loader for all of the given interfaces.
        return Proxy.newProxyInstance(types[0].getClassLoader(), types, handler);
    }

    @Test
    public void callbacksReachDart() {
        // Creating a host under identifier 5 replies with a list holding null, recorded first in
        // got.
        new ChannelHandler(3, holder).onMessage(List.of(5L), got::add);
        Object host = registry.get(5);
        registry.register(6, webView);
        registry.register(8, script);
        for (String channel : List.of("WebResourceRequest.pigeon_newInstance", "WebViewClient.requestLoading", "JavaScriptChannel.postMessage")) {
            messenger.setDartHandler(PIGEON + channel, (m, r) -> got.add(registrar.getCodec().decodeMessage(m)));
        }
        // The first run sends pigeon_newInstance for the unregistered request, which gets
        // identifier 65536, then requestLoading; the second run finds it registered and sends only
        // requestLoading.
        new TaskRunner(host, webView, request, 2).run();
        new TaskRunner(host, webView, request, 2).run();
        new AudioTask(7, script, "hi").run();
        assertEquals(Arrays.asList(Arrays.asList((Object) null), List.of(65536L), List.of(host, webView, request),
                List.of(host, webView, request), List.of(script, "hi")), got);
        assertEquals(65536L, (long) registry.identifierOf(request));
    }

    @Test
    public void webViewErrorPaths() {
        // Neither an unregistered client host nor a script channel absent from the registry sends
        // anything, and the WebViewBridge log entry at index 1 carries a MissingInstanceException.
        new TaskRunner(new WebViewClientHost(holder), webView, request, 2).run();
        new AudioTask(7, script, "hi").run();
        assertTrue(messenger.sent.isEmpty());
        assertEquals("missing-instance-error", ((MissingInstanceException) ShadowLog.getLogsForTag("WebViewBridge").get(1).throwable).code);
        // Identifier 1 is registered twice: the first call stores a WebStorage, the second replies
        // with an error list starting with IllegalArgumentException, which is got's second entry.
        new ChannelHandler(1, holder).onMessage(List.of(1L), got::add);
        new ChannelHandler(1, holder).onMessage(List.of(1L), got::add);
        assertTrue(registry.get(1) instanceof WebStorage);
        assertTrue(got.get(1).toString().matches("(?s)\\[IllegalArgumentException, .*, Cause: null, Stacktrace: java.lang.IllegalArg.*"));
    }

    static Object text(Object result) {
        // Flattens a failure carrying a MissingInstanceException into its code, message and
        // details joined; other results pass through.
        MissingInstanceException e = result instanceof Result.Failure ? (MissingInstanceException) ((Result.Failure) result).exception : null;
        return e == null ? result : e.code + e.errorMessage + e.details;
    }

    @Test
    public void replyLists() {
        ReplyCallback sink = r -> got.add(text(r));
        for (MessageReply handler : new MessageReply[] {new ChannelHandler(2, sink), new ResponseCallback(15, sink)}) {
            // For each handler an empty list gives Unit, a three-element list gives a failure
            // built from code, message and details, and null gives a channel-error naming the
            // handler's channel.
            handler.reply(List.of());
            handler.reply(Arrays.asList("code", "message", null));
            handler.reply(null);
        }
        // ChannelHandler with 2 names WebView.pigeon_newInstance, and ResponseCallback with 15
        // names JavaScriptChannel.postMessage.
        String error = "channel-errorUnable to establish connection on channel: '" + PIGEON;
        assertEquals(List.of(Unit.INSTANCE, "codemessagenull", error + "WebView.pigeon_newInstance'.", Unit.INSTANCE,
                "codemessagenull", error + "JavaScriptChannel.postMessage'."), got);
    }

    @Test
    public void webViewProviderCalls() {
        // The handler records each call's name and arguments; since got.add returns true, only the
        // return type decides between {"X"} for array methods and a handler that answers with the
        // recorded method name.
        AppBridge web = new AppBridge(0, proxy((p, m, a) -> got.add(m.getName() + Arrays.toString(a)) && m.getReturnType().isArray()
                ? new String[] {"X"} : (InvocationHandler) (q, n, b) -> m.getName(), WebViewProviderFactoryBoundaryInterface.class, WebSettingsBoundaryInterface.class));
        assertEquals("X", web.getSupportedFeatures()[0]);
        assertEquals("getStatics getWebkitToCompatConverter", web.getStatics() + " " + web.getWebkitToCompatConverter());
        web.setPaymentEnabled(true);
        web.setWebauthnSupport(2);
        // Entries 0 to 2 are the three getters; setPaymentEnabled reaches the provider as
        // setPaymentRequestEnabled.
        assertEquals("[setPaymentRequestEnabled[true], setWebauthnSupport[2]]", got.subList(3, 5).toString());
    }

    @Test
    public void pickIntentTypes() {
        Intent intent = new Intent();
        // png repeats the explicit image/png and nope maps to nothing, leaving two MIME types;
        // Set.of would throw on a duplicate, so this also checks that none repeats.
        AppBridge.setMimeTypes(intent, new FileTypes(List.of("image/png"), List.of("png", "pdf", "nope")));
        AppBridge.setInitialUri(intent, "content://a");
        assertEquals(Set.of("image/png", "application/pdf"), Set.of(intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)));
        assertEquals("*/* content://a", intent.getType() + " " + intent.getExtras().get("android.provider.extra.INITIAL_URI"));
        AppBridge.setMimeTypes(intent, new FileTypes(List.of(), List.of("pdf")));
        assertEquals("application/pdf", intent.getType());
    }

    @Test
    public void pickResult() throws Exception {
        // The callback is keyed by request code 7 and called once with the result code.
        bridge.launchForResult(new Intent(), 7, (code, data) -> got.add(code));
        assertEquals(7, Shadows.shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertTrue(binding.onActivityResult(7, 1, null));
        assertEquals(List.of(1), got);
        // A null binding makes launching throw.
        assertThrows(Exception.class, () -> new AppBridge(0, (Object) null).launchForResult(new Intent(), 7, null));
    }

    Uri document(String name, int served) {
        Uri uri = Uri.parse("content://overlink.driver/" + name);
        HostLauncher.Documents.FILES.put(name, bytes);
        // Each open serves only the first served bytes, so a count below three gives a short
        // stream.
        Shadows.shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes, 0, served));
        return uri;
    }

    @Test
    public void selectedFile() {
        Robolectric.setupContentProvider(HostLauncher.Documents.class, "overlink.driver");
        // A full read copies all three bytes into a file at file.path whose length matches the
        // reported size.
        FileResponse file = bridge.readSelectedFile(document("ses.txt", 3));
        assertArrayEquals(bytes, file.bytes);
        assertEquals("ses.txt 3 3", file.name + " " + file.size + " " + new File(file.path).length());
        // A display name of .. is answered with an error whose code is ILLEGAL_ARGUMENT_EXCEPTION
        // instead of a file.
        FileResponse escaping = bridge.readSelectedFile(document("..", 3));
        assertEquals("FILE_SELECTOR_EXCEPTION ILLEGAL_ARGUMENT_EXCEPTION", escaping.path + " " + escaping.error.code);
        // A stream shorter than the size, a name without registered content, and a provider
        // without a size column each give null.
        assertNull(bridge.readSelectedFile(document("short", 2)));
        assertNull(bridge.readSelectedFile(Uri.parse("content://overlink.driver/x")));
        Robolectric.setupContentProvider(Unsized.class, "overlink.unsized");
        assertNull(bridge.readSelectedFile(Uri.parse("content://overlink.unsized/ses.txt")));
        // FILES is static, so its entries would otherwise leak into other tests.
        HostLauncher.Documents.FILES.clear();
    }

    public static final class Unsized extends HostLauncher.Documents {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the display name column exists, so the reader finds no size.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {uri.getLastPathSegment()});
            return cursor;
        }
    }
}
