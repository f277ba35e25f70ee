/*
 * Runs one of several small deferred jobs, chosen by caseId, taking its inputs from the three
 * untyped fields the constructor sets. Each case casts those fields to the types it expects, so a
 * caller must pair the case number with matching arguments. Case 0 hands an intent to
 * FirebaseMessagingService, cases 1 and 2 forward WebViewClient callbacks over Pigeon channels,
 * and case 3 deletes picked transfer files. Case 4 encodes and schedules a transport event, cases
 * 5 and 6 remove EglRenderer listeners, and any other number writes a video frame. Any throwable
 * escaping a case, checked or not, is rethrown unwrapped from run().
 */
package app.dispatch;

import androidx.lifecycle.DeliveryResultCode;
import androidx.lifecycle.MainThreadStep;

import android.content.Intent;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import app.backend.BackendEncoder;
import pigeon.PigeonCall;
import results.TransferFileRequest;
import app.channel.InstanceManagerHolder;
import app.channel.MissingInstanceException;
import app.channel.ResponseCallback;
import app.channel.WebViewClientHost;
import kotlin.collections.CollectionsKt;
import app.datastore.CallbackLatch;
import app.errors.ErrorLogger;
import app.events.EventInfo;
import app.events.EventPayload;
import app.scheduling.TransportRuntime;
import tasks.CompletionHandler;
import app.overlink.bridge.FilePickerHandler;
import app.transport.TransportBackend;
import kotlin.jvm.internal.Intrinsics;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.webrtc.EglRenderer;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;

public final class TaskRunner implements Runnable {
    /**
     * Selects the switch branch in run(); any value outside 0 to 6 falls to the default
     * video-frame write.
     */
    public final int caseId;
    /**
     * What first, second and third hold depends on caseId; the casts at the top of each case in
     * run() show the required types.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Always uses case 4; the DeliveryResultCode argument is not stored.
     */
    public TaskRunner(TransportRuntime transportRuntime, EventInfo eventInfo, DeliveryResultCode ignored, EventPayload eventPayload) {
        super();
        this.caseId = 4;
        // Stored in the order case 4 casts them back: runtime, event info, then payload.
        this.first = transportRuntime;
        this.second = eventInfo;
        this.third = eventPayload;
    }

    /**
     * Arguments are stored without any type check, so a mismatch with arg4's case only fails, as a
     * ClassCastException, when run() executes.
     */
    public TaskRunner(Object arg1, Object arg2, Object arg3, int arg4) {
        super();
        this.caseId = arg4;
        this.first = arg1;
        this.second = arg2;
        this.third = arg3;
    }

    @Override  // java.lang.Runnable
    public final void run() {
        // Wrapping the whole switch lets checked exceptions, such as an IOException from
        // getCanonicalFile in case 3, leave run() through sneakyThrow.
        try {
            switch(this.caseId) {
                case 0: {
                    FirebaseMessagingService firebaseMessagingService = (FirebaseMessagingService)this.first;
                    Intent intent = (Intent)this.second;
                    CompletionHandler completionHandler = (CompletionHandler)this.third;
                    // The finally block completes the handler with null whether or not
                    // handleIntent throws; a thrown exception still reaches the outer catch
                    // afterwards.
                    try {
                        firebaseMessagingService.handleIntent(intent);
                    }
                    finally {
                        completionHandler.setResult(null);
                    }
                    return;
                }
                case 1: {
                    WebViewClientHost webViewClientHost = (WebViewClientHost)this.first;
                    WebView webView = (WebView)this.second;
                    ClientCertRequest clientCertRequest = (ClientCertRequest)this.third;
                    InstanceManagerHolder holder = webViewClientHost.instanceManagerHolder;
                    CallbackLatch callbackLatch = new CallbackLatch(6);
                    // These getClass() calls act as null checks, throwing NullPointerException for
                    // a null holder, view or request before anything is sent.
                    holder.getClass();
                    webView.getClass();
                    clientCertRequest.getClass();
                    ApiRegistrar registrar = holder.registrar;
                    registrar.getClass();
                    // An unregistered host gets the error logged and no channel message; a
                    // registered one has host, view and request sent as a three-element list.
                    if(!registrar.instanceRegistry.containsInstance(webViewClientHost)) {
                        ErrorLogger.log(new MissingInstanceException("missing-instance-error", "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.", ""));
                        int flags = WebViewClientHost.flags;
                    }
                    else {
                        new PigeonCall(registrar.messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest", registrar.getCodec(), 5).send(CollectionsKt.listOf(webViewClientHost, webView, clientCertRequest), new ResponseCallback(6, callbackLatch));
                    }
                    return;
                }
                // Same flow as case 1 for requestLoading, differing only in the channel name, the
                // request type and the ResponseCallback number.
                case 2: {
                    WebViewClientHost webViewClientHost = (WebViewClientHost)this.first;
                    WebView webView = (WebView)this.second;
                    WebResourceRequest webResourceRequest = (WebResourceRequest)this.third;
                    InstanceManagerHolder holder = webViewClientHost.instanceManagerHolder;
                    CallbackLatch callbackLatch = new CallbackLatch(6);
                    holder.getClass();
                    webView.getClass();
                    webResourceRequest.getClass();
                    ApiRegistrar registrar = holder.registrar;
                    registrar.getClass();
                    if(!registrar.instanceRegistry.containsInstance(webViewClientHost)) {
                        ErrorLogger.log(new MissingInstanceException("missing-instance-error", "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.", ""));
                        int flags = WebViewClientHost.flags;
                    }
                    else {
                        new PigeonCall(registrar.messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", registrar.getCodec(), 5).send(CollectionsKt.listOf(webViewClientHost, webView, webResourceRequest), new ResponseCallback(7, callbackLatch));
                    }
                    return;
                }
                case 3: {
                    FilePickerHandler filePickerHandler = (FilePickerHandler)this.first;
                    TransferFileRequest transferFileRequest = (TransferFileRequest)this.third;
                    // Canonical form lets the grandparent comparison below match real paths even
                    // when entries contain ".." segments or symbolic links.
                    File transferDir = new File(filePickerHandler.activity.getCacheDir(), "transfer-files").getCanonicalFile();
                    // Only files in transfer-files/<uuid>/ that are still pending get deleted, with their folder.
                    for(Object entry: CollectionsKt.take(((Iterable)this.second), 100)) {
                        try {
                            // A non-String entry or a failing getCanonicalFile is caught below, so
                            // only that entry is skipped and the loop continues.
                            File canonicalFile = new File(((String)entry)).getCanonicalFile();
                            File parentFile = canonicalFile.getParentFile();
                            // The grandparent must be the transfer directory:
                            // cache/transfer-files/abc/x.jpg passes this test, while
                            // cache/transfer-files/x.jpg or cache/transfer-files/a/b/x.jpg do not.
                            if(Intrinsics.areEqual((parentFile == null ? null : parentFile.getParentFile()), transferDir)) {
                                // Matches exactly 36 characters of lowercase hex digits and
                                // hyphens, so a folder named 123e4567-e89b-12d3-a456-426614174000
                                // passes, while uppercase letters or a shorter name fail.
                                Pattern pattern = Pattern.compile("[a-f0-9-]{36}");
                                pattern.getClass();
                                File directory = canonicalFile.getParentFile();
                                String name;
                                if(directory == null || (name = directory.getName()) == null) {
                                    name = "";
                                }
                                // remove() both checks and consumes the pending entry, so a
                                // repeated path deletes nothing the second time; the name test
                                // comes first, leaving pendingFiles untouched for rejected
                                // folders.
                                if(!pattern.matcher(name).matches() || !filePickerHandler.pendingFiles.remove(canonicalFile.getPath())) {
                                    continue;
                                }
                                // Deletion results are ignored, and java.io.File.delete on the
                                // folder only succeeds once it is empty.
                                canonicalFile.delete();
                                File folder = canonicalFile.getParentFile();
                                if(folder != null) {
                                    folder.delete();
                                }
                            }
                        }
                        catch(Exception ignored) {
                        }
                    }
                    // Posted after the loop however many entries were deleted, but skipped if
                    // resolving the transfer directory threw.
                    filePickerHandler.handler.post(new MainThreadStep(10, transferFileRequest));
                    return;
                }
                case 4: {
                    TransportRuntime transportRuntime = (TransportRuntime)this.first;
                    EventInfo eventInfo = (EventInfo)this.second;
                    String backendName = eventInfo.backendName;
                    EventPayload eventPayload = (EventPayload)this.third;
                    transportRuntime.getClass();
                    Logger logger = TransportRuntime.LOGGER;
                    try {
                        // Backends are looked up by the event's backend name; an unknown name only
                        // logs a warning and the event is dropped.
                        TransportBackend backend = transportRuntime.backendRegistry.get(backendName);
                        if(backend == null) {
                            String message = "Transport backend \'" + backendName + "\' is not registered";
                            logger.warning(message);
                            new IllegalArgumentException(message);
                        }
                        else {
                            // The backend must also be a BackendEncoder; otherwise the
                            // ClassCastException is caught below and logged.
                            EventPayload encodedPayload = ((BackendEncoder)backend).encode(eventPayload);
                            // The encoded payload, not the original, goes to the runtime's
                            // executor inside a DeferredTask built with case 1.
                            transportRuntime.executor.execute(new DeferredTask(transportRuntime, eventInfo, encodedPayload, 1));
                        }
                    }
                    catch(Exception exception) {
                        // Errors from lookup, encoding or scheduling are logged here and do not
                        // reach the outer rethrow.
                        logger.warning("Error scheduling event " + exception.getMessage());
                    }
                    return;
                }
                case 5: {
                    // Delegates to a static helper on EglRenderer with the latch and frame
                    // listener stored by the caller.
                    EglRenderer.removeFrameListener(((EglRenderer)this.first), ((CountDownLatch)this.second), ((EglRenderer.FrameListener)this.third));
                    return;
                }
                case 6: {
                    EglRenderer.removeRenderListener(((EglRenderer)this.first), ((CountDownLatch)this.second), ((EglRenderer.RenderListener)this.third));
                    return;
                }
                // Reached for any caseId other than 0 through 6, not just 7.
                default: {
                    VideoFileRenderer.writeFrame(((VideoFileRenderer)this.first), ((VideoFrame.I420Buffer)this.second), ((VideoFrame)this.third));
                    return;
                }
            }
        }
        catch(Throwable thrown) {
            // sneakyThrow never returns; the throw only satisfies the compiler that run() ends
            // here.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as IOException from getCanonicalFile) unwrapped.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as it is,
        // without wrapping.
        throw (T) thrown;
    }
}
