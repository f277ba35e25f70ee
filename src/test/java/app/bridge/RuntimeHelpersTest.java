/*
 * Robolectric tests that run small runtime helpers through their task wrappers and check what they
 * leave behind. Each test builds a helper, runs an AudioTask or an AppBridge case with a chosen
 * kind number, then asserts on recorded values, thrown messages, futures, log entries or a
 * broadcast result code. The tests share only the application context.
 */
package app.bridge;

import static kotlinx.coroutines.BuildersKt.runBlocking;
import static org.junit.Assert.*;

import android.content.*;
import android.graphics.Bitmap;
import android.os.*;
import android.os.Process;
import android.view.View;
import android.widget.TextView;
import androidx.profileinstaller.ProfileInstallReceiver;
import app.channel.ChannelHandler;
import app.collector.CheckedCollector;
import app.connection.ConnectionStatus;
import app.listener.FailureListener;
import app.work.PendingResult;
import com.google.android.gms.common.internal.ServiceClient;
import com.valsaza.webrtc.audio.AudioTask;
import components.*;
import e0.*;
import executors.ThreadSettings;
import inject.Provider;
import java.io.*;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.concurrent.*;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.flow.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;
import util.sequence.*;

@RunWith(RobolectricTestRunner.class)
public class RuntimeHelpersTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void provideOnceAndLazyCollection() {
        List<Provider> handed = new ArrayList<>();
        // The consumer records each provider that the deferred provider passes on, so the list
        // shows how many provide calls went through.
        DeferredProvider deferred = new DeferredProvider(handed::add);
        Provider a = () -> "a", b = () -> "b";
        new AudioTask(8, deferred, a).run();
        assertEquals(List.of(a), handed);
        // A second provide, even with a different provider, must fail with this exact message, and
        // the delegate stays the first provider.
        assertEquals("provide() can be called only once.", assertThrows(IllegalStateException.class, new AudioTask(8, deferred, b)::run).getMessage());
        assertSame(a, deferred.delegate);

        LazyCollection lazy = new LazyCollection();
        // Before values exists, the provider is kept in pending instead of being resolved.
        new AudioTask(9, lazy, a).run();
        lazy.values = new HashSet<>();
        // Once values is set, b's value "b" goes straight into values, and pending still holds
        // only a.
        new AudioTask(9, lazy, b).run();
        assertEquals(Set.of(a), lazy.pending);
        assertEquals(Set.of("b"), lazy.values);
    }

    @Test
    public void threadSettings() {
        StrictMode.ThreadPolicy old = StrictMode.getThreadPolicy(), set = new StrictMode.ThreadPolicy.Builder().detectAll().build();
        List<String> seen = new ArrayList<>();
        // Records the priority and the strict-mode policy seen on the running thread, so each run
        // shows what its ThreadSettings applied.
        Runnable r = () -> seen.add(Process.getThreadPriority(Process.myTid()) + " " + StrictMode.getThreadPolicy());
        new AudioTask(11, new ThreadSettings(10, set), r).run();
        // The null policy leaves the policy set by the first run in place, so both records show
        // set; priority -2 is applied as given.
        new AudioTask(11, new ThreadSettings(-2, null), r).run();
        // The runs changed the policy of the test thread itself, so the earlier one is put back
        // before asserting.
        StrictMode.setThreadPolicy(old);
        assertEquals(List.of("10 " + set, "-2 " + set), seen);
    }

    @Test
    public void firstCompletionWins() throws Exception {
        PendingResult f = new PendingResult(), empty = new PendingResult(), failed = new PendingResult();
        AppBridge bridge = new AppBridge(0, f);
        new AudioTask(12, (Callable<?>) () -> "a", bridge).run();
        new AudioTask(12, (Callable<?>) () -> "b", bridge).run();
        // The first completion is kept: "a" wins over the later "b" and over this error.
        bridge.completeWithError(new Exception());
        assertEquals("a", f.get());
        // A null result still completes the future, with null as its value.
        new AudioTask(12, (Callable<?>) () -> null, new AppBridge(0, empty)).run();
        assertNull(empty.get());
        Exception boom = new Exception();
        new AudioTask(12, (Callable<?>) () -> { throw boom; }, new AppBridge(0, failed)).run();
        // A throwing callable completes the future exceptionally, and get wraps that same
        // exception as its cause.
        assertSame(boom, assertThrows(ExecutionException.class, failed::get).getCause());
    }

    @Test
    public void sequenceIsConsumedOnce() {
        Sequence s = Sequences.fromIterator(List.of(1, 2).iterator());
        assertEquals(List.of(1, 2), Sequences.toList(s));
        // Listing the sequence a second time fails with this message; an empty iterator gives an
        // empty list, not an error.
        assertEquals("This sequence can be consumed only once.", assertThrows(IllegalStateException.class, () -> Sequences.toList(s)).getMessage());
        assertEquals(List.of(), Sequences.toList(Sequences.fromIterator(Collections.emptyIterator())));
    }

    @Test
    public void bridgeMembers() {
        Map lru = (Map) new AppBridge(6).target;
        // Kind 6 holds a map in access order: reading a moves it after b.
        lru.put("a", 1); lru.put("b", 2); lru.get("a");
        assertEquals(List.of("b", "a"), new ArrayList<>(lru.keySet()));

        AppBridge list = new AppBridge(0);
        List items = (List) list.target;
        // With no items, snapshot returns the shared empty list itself; after an add it returns a
        // copy that later adds leave unchanged.
        assertSame(Collections.emptyList(), list.snapshot());
        items.add("x");
        List snapshot = list.snapshot();
        items.add("y");
        assertEquals(List.of("x"), snapshot);

        // Digits, '#' and '*' count as DTMF keys; '/' and ':' sit just below and above '0'..'9' in
        // ASCII, and a letter is rejected.
        for (char c : "0189#*".toCharArray()) assertTrue(AppBridge.isDtmfKey(c));
        for (char c : "/:A".toCharArray()) assertFalse(AppBridge.isDtmfKey(c));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3x2 PNG encoded in memory must decode with height 2.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        assertEquals(2, new AppBridge(0).decodeImage(ByteBuffer.wrap(png.toByteArray()), null).getHeight());

        // The handler matches views of the given classes; a plain View is not a TextView, so it
        // does not match.
        ChannelHandler texts = new ChannelHandler(0, new Class[] {TextView.class});
        assertTrue(texts.matches(new TextView(ctx)));
        assertFalse(texts.matches(new View(ctx)));

        ServiceClient client = new ServiceClient(Set.of("s"), null);
        // Status 0 makes the client fetch its scopes; status 8 with no failure listener must not
        // throw; status 7 reaches the failure listener as the same object.
        new AppBridge(0, client).onConnectionResult(new ConnectionStatus(0));
        assertEquals(Set.of("s"), client.fetchedScopes);
        new AppBridge(0, new ServiceClient(null, null)).onConnectionResult(new ConnectionStatus(8));
        ConnectionStatus[] failed = new ConnectionStatus[1];
        ConnectionStatus status = new ConnectionStatus(7);
        new AppBridge(0, new ServiceClient(null, (FailureListener) r -> failed[0] = r)).onConnectionResult(status);
        assertSame(status, failed[0]);
    }

    @Test
    public void collectForwardsKeysAndReleasesTheCollector() throws Exception {
        List<Object> out = new ArrayList<>();
        FlowCollector<Object> sink = (v, k) -> out.add(v) ? Unit.INSTANCE : null;
        Preferences prefs = new Preferences() { public Map<PreferencesKey, Object> asMap() { return Map.of(new PreferencesKey("k"), 1); } };
        // Kind 1 over a flow of preferences forwards each preferences' key set to the sink.
        runBlocking(EmptyCoroutineContext.INSTANCE, (s, k) -> new AppBridge(1, FlowKt.flowOf(prefs)).collect(sink, k));
        CheckedCollector[] kept = new CheckedCollector[1];
        // The block keeps the collector it is given, so the test can emit through it after collect
        // has returned.
        AppBridge block = new AppBridge((c, k) -> (kept[0] = c).emit("x", k));
        // The late emit must throw IllegalStateException, while "x", emitted during collect,
        // reaches the sink.
        assertThrows(IllegalStateException.class, () -> runBlocking(EmptyCoroutineContext.INSTANCE, (s, k) -> {
            block.collect(sink, k);
            return kept[0].emit("late", k);
        }));
        assertEquals(List.of(Set.of(new PreferencesKey("k")), "x"), out);
    }

    @Test
    public void profileResultsAreLoggedAndSetAsResultCode() {
        IOException io = new IOException();
        int[] code = new int[1];
        // The receiver gets an ordered broadcast, so the result code set by each onResult call can
        // be read back inside onReceive.
        ctx.registerReceiver(new ProfileInstallReceiver() {
            public void onReceive(Context c, Intent i) {
                new AppBridge(0, this).onResult(1, null);
                new AppBridge(0, this).onResult(7, io);
                // The last onResult call sets the result code, so 7 is what remains.
                code[0] = getResultCode();
            }
        }, new IntentFilter("p"));
        ctx.sendOrderedBroadcast(new Intent("p"), null);
        // Ordered broadcasts are delivered on the main looper, so it must be idled before the
        // result is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, code[0]);
        // The second log entry under the ProfileInstaller tag carries the IOException given with
        // code 7.
        assertSame(io, ShadowLog.getLogsForTag("ProfileInstaller").get(1).throwable);
    }
}
