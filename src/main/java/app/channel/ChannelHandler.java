/*
 * Implements several unrelated callback interfaces in one class; the int type chosen at
 * construction decides which behaviour a call performs and what target is cast to. The method-call
 * handler either drives a foreground voice service (start, stop, notification text, audio routes)
 * or runs an in-app update flow. That flow's check and immediate paths register main-queue success
 * listeners by creating new instances of this class with types 10 and 9, and those instances route
 * results back through onResult. Message handlers register new WebView-related objects under a
 * caller-supplied identifier and reply with a result or a three-element error list, while reply
 * decodes such lists. The execute path either clears dropped-event records in a database
 * transaction or reschedules stored event contexts.
 */
package app.channel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebStorage;

import b3.ReplyHandler;
import b5.ResultAdapter;
import b5.ResultErrorListener;
import c2.ResourceUtil;
import io.pigeon.codec.MessageHandler;
import io.pigeon.codec.MessageReply;
import io.pigeon.codec.MethodHandler;
import io.pigeon.codec.MethodCall;
import io.pigeon.codec.MethodResult;
import com.dorlalix.overlink.MainActivity;
import com.dorlalix.overlink.OverlinkVoiceService;
import app.dispatch.DispatchContext;
import app.dispatch.DispatchEntry;
import h1.DispatchTarget;
import h1.EventInfo;
import app.overlink.bridge.AppUpdateResultHandler;
import k5.ViewMatcher;
import m2.PendingTask;
import m2.ResultListener;
import m2.Schedulers;
import m3.TaskRunner;
import n1.StorageHolder;
import n2.SettingsStore;
import kotlin.collections.CollectionsKt;
import o1.EventStore;
import p1.RequestHandler;
import p4.ErrorFormatter;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;

import kotlin.Result;
import kotlin.Unit;

public final class ChannelHandler implements MessageReply, MessageHandler, MethodHandler, ResultListener, ViewMatcher, TaskRunner, RequestHandler {
    // Selects which of the shared callback behaviours this instance performs.
    public final int type;
    /**
     * Object the selected behaviour acts on; its runtime class must fit the type, e.g. a Class
     * array for matches, a Context for voice calls with type 7, or a ReplyCallback for reply, or
     * the cast throws ClassCastException.
     */
    public final Object target;

    /**
     * Nothing is checked here, so a mismatch between type and target only shows when a callback
     * casts target.
     */
    public ChannelHandler(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onResult(Object value) {
        // Type 9 is built by the immediate update path around a PendingCallback; every other type,
        // including the 10 made by the check path, is cast to AppUpdateResultHandler.
        switch (this.type) {
            case 9:
                ((PendingCallback) this.target).handle(value);
                return;
            default:
                ((AppUpdateResultHandler) this.target).handle(value);
                return;
        }
    }

    @Override
    public Object provide(DispatchContext context) {
        // The context is ignored and the stored target is handed back, so each call returns the
        // same object.
        return this.target;
    }

    @Override
    public boolean matches(View view) {
        // Target must be an array of classes; the first class the view is an instance of returns
        // true, so an empty array matches nothing.
        for (Class cls : (Class[]) this.target) {
            if (cls.isInstance(view)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object execute() {
        switch (this.type) {
            case 13:
                StorageHolder storageHolder = (StorageHolder) this.target;
                EventStore eventStore = storageHolder.store;
                SQLiteDatabase openDatabase = eventStore.openDatabase();
                // Both statements run in one transaction, so the dropped-event rows are cleared
                // and the upload time is recorded together; if either throws, endTransaction in
                // the finally block runs without the success mark and both are rolled back.
                openDatabase.beginTransaction();
                try {
                    openDatabase.compileStatement("DELETE FROM log_event_dropped").execute();
                    // The current time from the store's clock is concatenated into the SQL as a
                    // number and becomes the new last metrics upload time.
                    openDatabase.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + eventStore.metrics.getTime())
                            .execute();
                    openDatabase.setTransactionSuccessful();
                } finally {
                    openDatabase.endTransaction();
                }
                return null;
            default:
                DispatchEntry dispatchEntry = (DispatchEntry) this.target;
                // Each event context loaded from the dispatch store is scheduled again through the
                // entry's call with the arguments 1 and false.
                for (EventInfo eventInfo : dispatchEntry.store.loadContexts(new CosmeticFilterApi(29))) {
                    dispatchEntry.call.schedule(eventInfo, 1, false);
                }
                return null;
        }
    }

    @Override
    public void onMessage(Object message, ReplyHandler replyHandler) {
        switch (this.type) {
            case 1: {
                InstanceManagerHolder instanceManagerHolder = (InstanceManagerHolder) this.target;
                // getClass acts as a null check: a null message throws NullPointerException before
                // the list cast, and the same holds for the identifier below.
                message.getClass();
                Object idArg = ((List) message).get(0);
                idArg.getClass();
                // The first list element is the identifier chosen by the other side; the
                // process-wide WebStorage instance is registered under it.
                long identifier = (Long) idArg;
                List list;
                try {
                    instanceManagerHolder.registrar.instanceRegistry.register(identifier, WebStorage.getInstance());
                    list = ResourceUtil.wrapResult(null);
                } catch (Throwable th) {
                    // Errors become a three-element list: a MissingInstanceException supplies its
                    // own code, message and details, while any other Throwable gives its simple
                    // class name, its string form, and a text of its cause plus stack trace.
                    if (th instanceof MissingInstanceException) {
                        MissingInstanceException missingInstanceException = (MissingInstanceException) th;
                        list = CollectionsKt.listOf(new Object[]{missingInstanceException.code, missingInstanceException.errorMessage, missingInstanceException.details});
                    } else {
                        list = CollectionsKt.listOf(new String[]{th.getClass().getSimpleName(), th.toString(),
                                ErrorFormatter.format("Cause: ", th.getCause(), ", Stacktrace: ", Log.getStackTraceString(th))});
                    }
                }
                // The reply is sent once, whether registration succeeded or failed.
                replyHandler.onReply(list);
                return;
            }
            default: {
                InstanceManagerHolder instanceManagerHolder2 = (InstanceManagerHolder) this.target;
                message.getClass();
                Object idArg = ((List) message).get(0);
                idArg.getClass();
                long identifier = (Long) idArg;
                List list;
                try {
                    // This follows the same protocol as type 1, but a fresh WebViewClientHost
                    // bound to this holder is created and registered under the identifier.
                    instanceManagerHolder2.registrar.instanceRegistry.register(identifier, new WebViewClientHost(instanceManagerHolder2));
                    list = ResourceUtil.wrapResult(null);
                } catch (Throwable th2) {
                    if (th2 instanceof MissingInstanceException) {
                        MissingInstanceException missingInstanceException2 = (MissingInstanceException) th2;
                        list = CollectionsKt.listOf(new Object[]{missingInstanceException2.code, missingInstanceException2.errorMessage, missingInstanceException2.details});
                    } else {
                        list = CollectionsKt.listOf(new String[]{th2.getClass().getSimpleName(), th2.toString(),
                                ErrorFormatter.format("Cause: ", th2.getCause(), ", Stacktrace: ", Log.getStackTraceString(th2))});
                    }
                }
                replyHandler.onReply(list);
                return;
            }
        }
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodResult methodResult) {
        int i10 = this.type;
        // Stays false unless the connected call finds a running service instance.
        boolean connected = false;
        Object obj = this.target;
        switch (i10) {
            case 7: {
                Context context = (Context) obj;
                int activityState = MainActivity.DEFAULT_CODE;
                methodCall.getClass();
                Object arguments = methodCall.arguments;
                try {
                    // Any exception thrown by a branch below, such as a refused service start, is
                    // caught and reported as the voice_service_unavailable error instead of
                    // propagating.
                    switch (methodCall.method) {
                        case "bluetoothMic": {
                            OverlinkVoiceService service = OverlinkVoiceService.instance;
                            // The flag is true only when the argument is exactly Boolean.TRUE;
                            // null or any other value clears it, and a running service is then
                            // asked to refresh its audio state.
                            OverlinkVoiceService.bluetoothBlocked = Intrinsics.areEqual(arguments, Boolean.TRUE);
                            OverlinkVoiceService service2 = OverlinkVoiceService.instance;
                            if (service2 != null) {
                                service2.refreshAudioState();
                            }
                            ((ResultAdapter) methodResult).success(null);
                            return;
                        }
                        case "connected": {
                            OverlinkVoiceService service = OverlinkVoiceService.instance;
                            // True is returned only if a service instance exists; a pending status
                            // text is cleared and the notification redrawn only when such text was
                            // set, so repeated calls do not redraw it.
                            if (service != null) {
                                if (OverlinkVoiceService.contentText != null) {
                                    OverlinkVoiceService.contentText = null;
                                    OverlinkVoiceService.updateNotification(service);
                                }
                                connected = true;
                            }
                            ((ResultAdapter) methodResult).success(Boolean.valueOf(connected));
                            return;
                        }
                        case "reconnecting": {
                            // The status text is stored statically even when no service is
                            // running; only a running instance has its notification updated now.
                            OverlinkVoiceService.contentText = "Bağlantı yenileniyor. Ses kanalına yeniden bağlanılacak.";
                            OverlinkVoiceService service = OverlinkVoiceService.instance;
                            if (service != null) {
                                OverlinkVoiceService.updateNotification(service);
                            }
                            ((ResultAdapter) methodResult).success(null);
                            return;
                        }
                        case "stop": {
                            context.stopService(new Intent(context, OverlinkVoiceService.class));
                            ((ResultAdapter) methodResult).success(null);
                            return;
                        }
                        case "start": {
                            Intent intent = new Intent(context, OverlinkVoiceService.class);
                            // From API 26 a background app must start such a service as a
                            // foreground service; older versions use a plain startService.
                            if (Build.VERSION.SDK_INT >= 26) {
                                io.flutter.view.NotificationChannels.startForegroundService(context, intent);
                            } else {
                                context.startService(intent);
                            }
                            ((ResultAdapter) methodResult).success(null);
                            return;
                        }
                        case "audioRoutes": {
                            OverlinkVoiceService service = OverlinkVoiceService.instance;
                            Map routes = ResourceUtil.getAudioRoutes();
                            ((ResultAdapter) methodResult).success(routes);
                            return;
                        }
                        case "audioRoute": {
                            OverlinkVoiceService service = OverlinkVoiceService.instance;
                            // A missing or non-string argument falls back to auto; for example,
                            // argument 42 stores auto, while argument "speaker" stores speaker.
                            String route = arguments instanceof String ? (String) arguments : null;
                            OverlinkVoiceService.preferredRoute = route == null ? "auto" : route;
                            OverlinkVoiceService service2 = OverlinkVoiceService.instance;
                            if (service2 != null) {
                                // The last route key is reset to an empty string before the
                                // running service refreshes its audio state.
                                service2.lastRouteKey = "";
                                service2.refreshAudioState();
                            }
                            ((ResultAdapter) methodResult).success(null);
                            return;
                        }
                        case "notificationInfo": {
                            OverlinkVoiceService service = OverlinkVoiceService.instance;
                            // Anything other than a Map, including null, is passed on as null.
                            ResourceUtil.setNotificationInfo(arguments instanceof Map ? (Map) arguments : null);
                            ((ResultAdapter) methodResult).success(null);
                            return;
                        }
                        default:
                            break;
                    }
                    ((ResultAdapter) methodResult).notImplemented();
                } catch (Exception unused) {
                    ((ResultAdapter) methodResult).error("voice_service_unavailable", "Sesli görüşme servisi başlatılamadı. Uygulamayı öne getirip tekrar deneyin.", null);
                }
                return;
            }
            default: {
                DispatchContext updateContext = (DispatchContext) obj;
                // The dispatch context carries both the preferences used for check timing and the
                // store that talks to the update API.
                SharedPreferences prefs = (SharedPreferences) updateContext.prefs;
                SettingsStore settingsStore = (SettingsStore) updateContext.updateManager;
                methodCall.getClass();
                String method = methodCall.method;
                // A complete call is answered at once; the immediate and check paths answer later
                // from listeners, and unknown methods get notImplemented.
                if (method.equals("complete")) {
                    settingsStore.completeUpdate();
                    ((ResultAdapter) methodResult).success(null);
                } else if (method.equals("immediate")) {
                    // Success goes through a type 9 handler wrapping a PendingCallback and failure
                    // through a ResultErrorListener; both run on the main queue, so the result is
                    // answered asynchronously, after this method returns.
                    PendingTask task = settingsStore.requestUpdateInfo();
                    ResultAdapter result = (ResultAdapter) methodResult;
                    PendingCallback pendingCallback = new PendingCallback(1, updateContext, result);
                    ChannelHandler successHandler = new ChannelHandler(9, pendingCallback);
                    task.getClass();
                    DispatchTarget mainQueue = Schedulers.mainQueue;
                    task.addSuccessListener(mainQueue, successHandler);
                    task.addFailureListener(mainQueue, new ResultErrorListener(result, 3));
                } else if (method.equals("check")) {
                    // 86400000 ms is 24 hours and 604800000 ms is 7 days. With no forcing
                    // argument, a last check 10 hours ago makes skip true, as does a dismissal 3
                    // days ago; an argument of Boolean.TRUE always gives false, and missing keys
                    // read as 0, so they never cause a skip.
                    long currentTimeMillis = System.currentTimeMillis();
                    // Skip the check unless forced or the daily/weekly intervals have passed.
                    boolean skip = !Intrinsics.areEqual(methodCall.arguments, Boolean.TRUE) && (currentTimeMillis - prefs.getLong("lastCheck", 0L)
                            < 86400000L || currentTimeMillis - prefs.getLong("dismissedAt", 0L) < 604800000L);
                    // The skip flag does not stop the request: update info is still fetched, and
                    // skip and the current time travel into the result handler.
                    PendingTask task = settingsStore.requestUpdateInfo();
                    ResultAdapter result = (ResultAdapter) methodResult;
                    // A type 10 instance forwards the task's success value to this handler through
                    // the default branch of onResult.
                    AppUpdateResultHandler resultHandler = new AppUpdateResultHandler(updateContext, result, skip, currentTimeMillis);
                    ChannelHandler successHandler = new ChannelHandler(10, resultHandler);
                    task.getClass();
                    DispatchTarget mainQueue = Schedulers.mainQueue;
                    task.addSuccessListener(mainQueue, successHandler);
                    task.addFailureListener(mainQueue, new ResultErrorListener(result, 4));
                } else {
                    ((ResultAdapter) methodResult).notImplemented();
                }
                return;
            }
        }
    }

    @Override
    public void reply(Object reply) {
        // Only the message for a failed connection depends on type: 0, 2, 3 and 5 name specific
        // pigeon_newInstance channels, and every other type falls back to the X509Certificate one.
        String channelName;
        switch (this.type) {
            case 0:
                channelName = "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebStorage.pigeon_newInstance'.";
                break;
            case 2:
                channelName = "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebView.pigeon_newInstance'.";
                break;
            case 3:
                channelName = "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.pigeon_newInstance'.";
                break;
            case 5:
                channelName = "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewPoint.pigeon_newInstance'.";
                break;
            default:
                channelName = "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.X509Certificate.pigeon_newInstance'.";
                break;
        }
        ReplyCallback replyCallback = (ReplyCallback) this.target;
        // A list reply with more than one element is read as a code, message and details triple
        // and delivered as a failure; a list of zero or one element means success and delivers
        // Unit.
        if (reply instanceof List) {
            List list = (List) reply;
            if (list.size() > 1) {
                Object code = list.get(0);
                code.getClass();
                String str = (String) code;
                Object message = list.get(1);
                message.getClass();
                String str2 = (String) message;
                String details = (String) list.get(2);
                MissingInstanceException missingInstanceException = new MissingInstanceException(str, str2, details);
                replyCallback.deliver(new Result.Failure(missingInstanceException));
            } else {
                replyCallback.deliver(Unit.INSTANCE);
            }
        } else {
            // A non-list reply, including null, means the channel could not be reached, so a
            // channel-error failure with the type-specific message and empty details is delivered.
            MissingInstanceException missingInstanceException = new MissingInstanceException("channel-error", channelName, "");
            replyCallback.deliver(new Result.Failure(missingInstanceException));
        }
    }
}
