/*
 * Drives the app from a text script under Robolectric and prints what it does. main stores the
 * script path in a system property and runs Session through JUnit; Session.play runs each command,
 * idles the main looper, then reports new calls sent toward Dart and new or changed notifications.
 * Documents serves the names and sizes of files added by the document command, while the shadow
 * content resolver serves their bytes. Session keeps the activity and voice service controllers,
 * whether the activity is stopped, how many sent calls it has printed and which notifications.
 */
package com.dorlalix.overlink;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.FirebaseMessaging;

import io.pigeon.codec.CodecException;
import io.pigeon.codec.MethodCall;
import io.pigeon.codec.StandardMessageCodec;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import storage.AppContexts;

/**
 * The start: launches MainActivity under Robolectric and plays the host (the Android system and the
 * Dart side) from the script file given as the first argument. One command a line:
 * start [action [uri [extras-json]]], intent action [uri|- [extras-json]], call channel method [json],
 * document name text, pick resultCode [document ...], result requestCode resultCode,
 * push data-json, token value, tap id [tag], voice start|stop, background, finish. It prints what the app invokes toward Dart
 * and every notification posted.
 */
public final class HostLauncher {
    public static void main(String[] args) {
        // Robolectric reads this property; false makes it use the Android jars without its
        // preinstrumented copies.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // JUnit builds Session itself, so the script path travels through a system property; with
        // no argument, host-script.txt is read.
        System.setProperty("overlink.script", args.length > 0 ? args[0] : "host-script.txt");
        Result result = JUnitCore.runClasses(Session.class);
        // Each failure's trace is printed, and the exit code is 0 only when the session passed.
        result.getFailures().forEach(failure -> System.out.println("failed: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Picked documents that the driver serves, by name: their names and sizes; the content resolver serves their bytes. */
    public static class Documents extends ContentProvider {
        /**
         * Static, so the document command and the provider instance that Robolectric creates share
         * it; keys are the last path segment of the URI.
         */
        static final Map<String, byte[]> FILES = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns one row of name and size for a registered name and an empty cursor
            // otherwise; the requested projection is ignored.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            byte[] bytes = FILES.get(uri.getLastPathSegment());
            if (bytes != null) {
                cursor.addRow(new Object[] {uri.getLastPathSegment(), (long) bytes.length});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider only answers queries: insert, delete and update do nothing and report
            // no change.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class Session {
        /**
         * Null until the first start command, so a command that needs the activity before that
         * throws and is printed as skipped.
         */
        private ActivityController<MainActivity> activity;
        private ServiceController<OverlinkVoiceService> voice;
        /**
         * How many entries of the messenger's sent list have been printed; reset on each launch,
         * so the new activity's list is printed from its start.
         */
        private int printedCalls;
        /**
         * Set only by background and cleared by a launch or by a tap that restarts the activity.
         */
        private boolean stopped;
        /**
         * The last Notification object printed for each tag/id key, so a notification prints again
         * only when a different object is posted under that key.
         */
        private final Map<String, Object> printedNotifications = new HashMap<>();

        @Test
        public void play() throws Exception {
            // Registers the provider under the authority used by the content URIs that document
            // and pick build.
            Robolectric.setupContentProvider(Documents.class, "overlink.driver");
            for (String line : Files.readAllLines(Paths.get(System.getProperty("overlink.script")))) {
                // Blank lines and lines starting with # are skipped and not echoed.
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    // Splits into at most four words, so the fourth keeps its inner spaces, as a
                    // JSON argument needs.
                    run(line.trim().split("\\s+", 4));
                } catch (Exception | Error e) {
                    System.out.println("skipped: " + e);
                }
                // Idling after each command lets posted work run before the report reads its
                // effects.
                idle();
                report();
            }
        }

        private void run(String[] words) throws Exception {
            // Rejoins words 2 and 3, giving the document text or the picked names; null with two
            // words or fewer.
            String rest = words.length > 2 ? words[2] + (words.length > 3 ? " " + words[3] : "") : null;
            switch (words[0]) {
                case "start":
                    // The user has allowed notifications.
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
                    // Grants the notification permission first, as a user who allowed
                    // notifications would.
                    launch(intent(words));
                    break;
                case "intent":
                    // Delivers the intent to the running activity as a new intent.
                    activity.newIntent(intent(words));
                    break;
                case "call": {
                    String channel = words[1];
                    String method = words[2];
                    // The JSON argument is turned into maps, lists and plain values that the codec
                    // can encode; with no argument it is null.
                    Object arguments = words.length > 3 ? value(new JSONTokener(words[3]).nextValue()) : null;
                    // The reply is printed whenever the app answers, which may happen during a
                    // later idle.
                    activity.get().messenger.handleMessageFromDart(channel, StandardMessageCodec.INSTANCE.encodeMethodCall(
                            new MethodCall(arguments, method)), reply -> System.out.println("reply " + channel + " " + method + ": " + answer(reply)));
                    break;
                }
                case "document": {
                    // With no text the document is empty; its text keeps single spaces only, as
                    // rest rejoins it.
                    byte[] bytes = rest == null ? new byte[0] : rest.getBytes(StandardCharsets.UTF_8);
                    Documents.FILES.put(words[1], bytes);
                    // Each open of the URI gets a new stream over the same bytes, so a document
                    // can be read more than once.
                    shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                            Uri.parse("content://overlink.driver/" + words[1]), () -> new ByteArrayInputStream(bytes));
                    break;
                }
                case "pick": {
                    Intent data = new Intent();
                    // With no names the result carries an intent without clip data.
                    String[] names = words.length > 2 ? rest.split(" ") : new String[0];
                    for (String name : names) {
                        Uri uri = Uri.parse("content://overlink.driver/" + name);
                        // The first name creates the clip data and later names are added as items,
                        // so several documents arrive as one clip.
                        if (data.getClipData() == null) {
                            data.setClipData(ClipData.newRawUri(name, uri));
                        } else {
                            data.getClipData().addItem(new ClipData.Item(uri));
                        }
                    }
                    // Delivers the result code and data to the request the activity made when it
                    // started the picker.
                    shadowOf(activity.get()).receiveResult(pickIntent(), Integer.parseInt(words[1]), data);
                    break;
                }
                case "result":
                    // Calls onActivityResult directly with no data, for requests that need only
                    // the codes.
                    activity.get().onActivityResult(Integer.parseInt(words[1]), Integer.parseInt(words[2]), null);
                    break;
                case "push": {
                    Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
                    // Rejoins the JSON that the split cut apart: for "push {"a": 1}" words[1] is
                    // {"a": and rest is 1}, giving {"a": 1}.
                    JSONObject data = new JSONObject(words[1] + (rest != null ? " " + rest : ""));
                    // Each JSON field becomes a string extra of the messaging event intent.
                    for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        push.putExtra(key, data.get(key).toString());
                    }
                    startMessaging(push);
                    break;
                }
                case "token":
                    // newToken starts a service; the intent it started is taken from the shadow
                    // application and run as a push would be.
                    FirebaseMessaging.getInstance(AppContexts.get()).newToken(RuntimeEnvironment.getApplication(), words[1]);
                    startMessaging(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
                    break;
                case "tap":
                    tap(Integer.parseInt(words[1]), words.length > 2 ? words[2] : null);
                    break;
                case "voice":
                    if (words[1].equals("start")) {
                        // Start runs the voice service with start id 1; stop destroys that
                        // controller, so a stop before any start throws and is skipped.
                        voice = Robolectric.buildService(OverlinkVoiceService.class).create().startCommand(0, 1);
                    } else {
                        voice.destroy();
                    }
                    break;
                case "background":
                    // Only background sets stopped, which tap checks to restart the activity
                    // before delivering.
                    activity.pause().stop();
                    stopped = true;
                    break;
                case "finish":
                    // Destroys the activity, so a later tap launches a new one.
                    activity.pause().stop().destroy();
                    break;
                default:
                    // An unknown command throws and is printed as skipped.
                    throw new IllegalArgumentException("unknown command " + words[0]);
            }
        }

        private void launch(Intent intent) {
            // setup runs the activity through create, start and resume; the new activity's sent
            // list is printed from its start.
            activity = Robolectric.buildActivity(MainActivity.class, intent).setup();
            stopped = false;
            printedCalls = 0;
        }

        /** As Android starts OverlinkFirebaseMessaging with the intent: waits until the service stops that start. */
        private static void startMessaging(Intent intent) throws InterruptedException {
            // Starts the service with the given intent and start id 1, as the system would.
            Service service = Robolectric.buildService(OverlinkFirebaseMessaging.class, intent).create().startCommand(0, 1).get();
            // Idles at most 100 rounds of about 200 ms each while waiting for stopSelf, so a
            // service that never stops holds the script about 20 seconds at most.
            for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
                idle();
            }
        }

        /** As the system does on a tap: the notification's content intent goes to the running activity, or launches one. */
        private void tap(int id, String tag) throws Exception {
            NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
            for (StatusBarNotification posted : manager.getActiveNotifications()) {
                // Both id and tag must match; a tap with no tag matches only a notification posted
                // without a tag.
                if (posted.getId() == id && Objects.equals(posted.getTag(), tag)) {
                    // The intent saved in the content PendingIntent is what the system would
                    // deliver on the tap.
                    Intent intent = shadowOf(posted.getNotification().contentIntent).getSavedIntent();
                    // No activity or a destroyed one means a new launch; a stopped one is
                    // restarted before the intent arrives; a running one gets it directly.
                    if (activity == null || activity.get().isDestroyed()) {
                        launch(intent);
                    } else if (stopped) {
                        activity.restart().newIntent(intent).resume();
                        stopped = false;
                    } else {
                        activity.newIntent(intent);
                    }
                    return;
                }
            }
            // No matching active notification throws, and the command is printed as skipped.
            throw new IllegalArgumentException("no notification " + id);
        }

        /** The intent the picker was started with, so the result reaches its request code. */
        private Intent pickIntent() {
            return shadowOf(activity.get()).getNextStartedActivityForResult().intent;
        }

        private static Intent intent(String[] words) throws Exception {
            // With no action word the intent uses ACTION_MAIN.
            Intent intent = new Intent(words.length > 1 ? words[1] : Intent.ACTION_MAIN);
            // A "-" gives no data URI, so extras can still follow.
            if (words.length > 2 && !words[2].equals("-")) {
                intent.setData(Uri.parse(words[2]));
            }
            if (words.length > 3) {
                // The extras JSON becomes a bundle of strings and nested bundles.
                intent.putExtras(bundle(new JSONObject(words[3])));
            }
            return intent;
        }

        private static Bundle bundle(JSONObject json) throws Exception {
            Bundle bundle = new Bundle();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                // Nested objects become nested bundles; every other value is stored as its string
                // form.
                if (value instanceof JSONObject) {
                    bundle.putBundle(key, bundle((JSONObject) value));
                } else {
                    bundle.putString(key, value.toString());
                }
            }
            return bundle;
        }

        private static Object value(Object json) throws Exception {
            if (json instanceof JSONObject) {
                Map<String, Object> map = new HashMap<>();
                for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, value(((JSONObject) json).get(key)));
                }
                return map;
            }
            if (json instanceof JSONArray) {
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) json).length(); i++) {
                    list.add(value(((JSONArray) json).get(i)));
                }
                return list;
            }
            // JSONObject.NULL becomes null; numbers, strings and booleans pass through as parsed.
            return json == JSONObject.NULL ? null : json;
        }

        private static String answer(java.nio.ByteBuffer reply) {
            // A null reply is printed as the handler answering not implemented.
            if (reply == null) {
                return "not implemented";
            }
            try {
                return show(StandardMessageCodec.INSTANCE.decodeEnvelope(reply));
            } catch (CodecException e) {
                return "error " + e.code + ": " + e.getMessage();
            }
        }

        private static String show(Object value) {
            // Maps and lists print as JSON; any other value prints through String.valueOf, so null
            // prints as null.
            return value instanceof Map || value instanceof List ? JSONObject.wrap(value).toString() : String.valueOf(value);
        }

        private static void idle() throws InterruptedException {
            // Idles and sleeps 20 times, about 200 ms in all, so work from other threads can post
            // back to the main looper and run.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }

        private void report() {
            if (activity == null) {
                return;
            }
            List<Map.Entry<String, java.nio.ByteBuffer>> sent = activity.get().messenger.sent;
            // Reads under the list's own lock, as DartSide does, and continues from the last
            // printed entry.
            synchronized (sent) {
                for (; printedCalls < sent.size(); printedCalls++) {
                    Map.Entry<String, java.nio.ByteBuffer> entry = sent.get(printedCalls);
                    // duplicate gives the decoder its own position, leaving the stored buffer
                    // unread for later readers.
                    MethodCall call = StandardMessageCodec.INSTANCE.decodeMethodCall(entry.getValue().duplicate());
                    System.out.println("to dart: " + entry.getKey() + " " + call.method + " " + show(call.arguments));
                }
            }
            NotificationManager manager = activity.get().getSystemService(NotificationManager.class);
            for (StatusBarNotification posted : manager.getActiveNotifications()) {
                String key = posted.getTag() + "/" + posted.getId();
                // Compares objects, not contents: reposting a new Notification object under the
                // same tag and id prints again, the same object does not.
                if (printedNotifications.get(key) != posted.getNotification()) {
                    printedNotifications.put(key, posted.getNotification());
                    Bundle extras = posted.getNotification().extras;
                    // Prints the title and text extras; a missing one prints as null.
                    System.out.println("notification " + posted.getId() + (posted.getTag() != null ? " tag " + posted.getTag() : "")
                            + ": " + extras.getCharSequence("android.title") + " | " + extras.getCharSequence("android.text"));
                }
            }
        }
    }
}
