/*
 * Robolectric tests for event transport and scheduling, stored metrics, call audio routing, result
 * forwarding and WebRTC renderer tasks. The fields build one set of objects per test: a context
 * factory, an event store over its context and clock, a scheduler, a runtime that runs work
 * inline, the store's database and an audio switch manager. Tests read the database and the
 * platform JobScheduler directly to see what each step left behind.
 */
package app.dispatch;

import static android.database.DatabaseUtils.*;
import static android.media.AudioDeviceInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.database.sqlite.*;
import android.media.AudioManager;

import app.bridge.AppBridge;
import app.channel.ChannelHandler;
import app.events.*;
import app.scheduling.TransportRuntime;
import app.transport.ContextFactory;
import b5.PigeonCall;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.valsaza.webrtc.audio.*;
import com.valsaza.webrtc.utils.*;
import io.pigeon.codec.ResultSink;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import n1.StorageHolder;
import o1.EventStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.webrtc.*;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    /**
     * Kind 3 over an AppBridge that holds the application yields the ContextFactory whose context
     * and wall clock the other fields use.
     */
    private final ContextFactory factory = (ContextFactory) new AppBridge(3, new AppBridge(0, RuntimeEnvironment.getApplication())).get();
    private final EventStore store = new EventStore(factory.context, factory.wallClock);
    private final PigeonCall scheduler = new PigeonCall(factory.context);
    /**
     * Runnable::run makes the runtime work on the calling thread, so each send is finished before
     * the next assertion.
     */
    private final TransportRuntime runtime = new TransportRuntime(Runnable::run, store, scheduler);
    private final JobScheduler jobs = factory.context.getSystemService(JobScheduler.class);
    private final SQLiteDatabase db = store.openDatabase();
    private final AudioSwitchManager manager = new AudioSwitchManager(factory.context);
    private final AudioManager audio = manager.audioManager;

    private void send(String backend) {
        // Sends one event with payload byte 1 to the named backend.
        new TaskRunner(runtime, new EventInfo(backend), null, new EventPayload(new byte[]{1})).run();
    }

    @Test
    public void eventGoesThroughItsBackendToStoreAndUploadJob() {
        List<String> warnings = new ArrayList<>();
        // The filter records each message and returns false, so nothing is printed; it is removed
        // after the two failing sends.
        TransportRuntime.LOGGER.setFilter(record -> !warnings.add(record.getMessage()));
        send("none");
        runtime.backendRegistry.put("bad", payload -> { throw new IllegalStateException("bozuk"); });
        send("bad");
        TransportRuntime.LOGGER.setFilter(null);
        // An unregistered backend and a throwing backend each log a warning and leave no stored
        // event and no pending job.
        assertEquals(List.of("Transport backend 'none' is not registered", "Error scheduling event bozuk"), warnings);
        assertEquals(0, queryNumEntries(db, "events") + jobs.getAllPendingJobs().size());
        runtime.backendRegistry.put("cct", payload -> new EventPayload(new byte[]{2}));
        send("cct");
        // The cct backend turns the payload into byte 2, and the query joins the backend name with
        // the hex payload, giving "cct02".
        assertEquals("cct02", stringForQuery(db, "SELECT backend_name || hex(payload) FROM events", null));
        assertEquals(1, jobs.getAllPendingJobs().size());
        JobInfoSchedulerService service = Robolectric.setupService(JobInfoSchedulerService.class);
        // Running the job service's task finishes the job without asking for a reschedule.
        new AudioTask(10, service, null).run();
        assertTrue(shadowOf(service).getIsJobFinished() && !shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void storedContextsRescheduledAndMetricsResetAllOrNothing() {
        runtime.backendRegistry.put("cct", payload -> payload);
        send("cct");
        jobs.cancelAll();
        // After all jobs are cancelled, this handler schedules a job again for the stored event's
        // context.
        new ChannelHandler(0, new DispatchEntry(store, scheduler)).execute();
        assertEquals(1, jobs.getAllPendingJobs().size());
        String drop = "INSERT INTO log_event_dropped VALUES ('cct', 3)";
        // Plants a dropped-event count and a zero upload time for the reset to act on.
        db.execSQL(drop);
        db.execSQL("UPDATE global_log_event_state SET last_metrics_upload_ms = 0");
        ChannelHandler reset = new ChannelHandler(13, new StorageHolder(store));
        // The reset clears the dropped counts and sets the last upload time to a positive value.
        reset.execute();
        assertEquals(0, queryNumEntries(db, "log_event_dropped"));
        assertTrue(longForQuery(db, "SELECT last_metrics_upload_ms FROM global_log_event_state", null) > 0);
        db.execSQL(drop);
        // With the state table gone the reset throws, and the dropped row it had cleared is still
        // there, so both changes happen together or not at all.
        db.execSQL("DROP TABLE global_log_event_state");
        assertThrows(SQLiteException.class, reset::execute);
        assertEquals(1, queryNumEntries(db, "log_event_dropped"));
    }

    private void output(int type) {
        // Adds an output device of the given type to the shadow audio manager.
        shadowOf(audio).addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(type).build(), false);
    }

    private void audio(int kind, Class device) {
        (device == null ? new AudioSwitchTask(manager, kind) : new AudioTask(0, manager, device)).run();
    }

    @Test
    public void callAudioFollowsTheChosenDeviceAndHelpersAnswer() {
        output(TYPE_BUILTIN_SPEAKER);
        output(TYPE_BUILTIN_EARPIECE);
        // Kind 0 with speaker and earpiece present enters communication mode with the speakerphone
        // off.
        audio(0, null);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
        audio(0, AudioSwitchManager.Speakerphone.class);
        assertTrue(audio.isSpeakerphoneOn());
        // Choosing the Bluetooth headset while no SCO device exists turns off both the
        // speakerphone and SCO.
        audio(0, AudioSwitchManager.BluetoothHeadset.class);
        assertFalse(audio.isSpeakerphoneOn() || audio.isBluetoothScoOn());
        output(TYPE_BLUETOOTH_SCO);
        // With an SCO device present, kind 2 turns SCO on.
        audio(2, null);
        assertTrue(audio.isBluetoothScoOn());
        // Kind 1 turns SCO off and returns to normal mode.
        audio(1, null);
        assertFalse(audio.getMode() != AudioManager.MODE_NORMAL || audio.isBluetoothScoOn());
        audio(0, null);
        // Kind 3 after kind 0 also leaves the audio in normal mode.
        audio(3, null);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        List<Object> got = new ArrayList<>();
        ResultSink sink = new ResultSink() {
            public void success(Object value) { got.add(value); }
            public void error(String c, String m, Object d) {}
            public void notImplemented() { got.add(this); }
        };
        new AudioTask(1, new AnyThreadResult(sink), "answer").run();
        new AudioTask(2, new AnyThreadSink(sink), "event").run();
        // AnyThreadResult and AnyThreadSink pass their value to the sink, and NotImplementedTask
        // calls notImplemented, which records the sink itself.
        new NotImplementedTask(sink, 5).run();
        assertEquals(List.of("answer", "event", sink), got);
    }

    @Test
    public void rendererTasksDropListenersAndWriteFrames() throws Exception {
        EglRenderer renderer = new EglRenderer();
        EglRenderer.FrameListener frames = new EglRenderer.FrameListener() {};
        EglRenderer.RenderListener renders = new EglRenderer.RenderListener() {};
        renderer.frameListeners.add(frames);
        renderer.renderListeners.add(renders);
        CountDownLatch latch = new CountDownLatch(2);
        new TaskRunner(renderer, latch, frames, 5).run();
        new TaskRunner(renderer, latch, renders, 6).run();
        // Each task removes its own listener and counts the latch down once.
        assertTrue(latch.getCount() == 0 && renderer.frameListeners.isEmpty() && renderer.renderListeners.isEmpty());
        byte[] bytes = {1, 2, 3};
        File out = File.createTempFile("frames", null);
        VideoFileRenderer file = new VideoFileRenderer(out.getPath());
        Runnable write = new TaskRunner(file, new VideoFrame.I420Buffer(bytes), new VideoFrame(), 7);
        // Writing a frame puts the buffer's bytes into the file.
        write.run();
        assertArrayEquals(bytes, Files.readAllBytes(out.toPath()));
        file.videoOutFile.close();
        // Once the file's stream is closed, the same write throws IOException.
        assertThrows(IOException.class, write::run);
    }
}
