/*
 * Packs a kind code, a target and an argument into one Runnable so that many small unrelated jobs
 * can be posted to an executor or handler without a class of their own. run() switches on kind,
 * casts target and argument to the types that case expects and makes one call, so a kind paired
 * with the wrong objects fails with ClassCastException. Cases that compute a value pass both the
 * result and any exception into the supplied handler or future instead of letting them escape
 * run().
 */
package com.valsaza.webrtc.audio;

import app.datastore.CallbackLatch;

import app.errors.ErrorLogger;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.StrictMode;

import app.bridge.AppBridge;
import app.channel.InstanceManagerHolder;
import app.channel.MissingInstanceException;
import channel.PendingHandler;
import channel.ScriptMessageChannel;
import app.dispatch.ApiRegistrar;
import dispatch.IntentReceiver;
import dispatch.ValueTask;

import pigeon.PigeonCall;
import pigeon.TransferFileRequest;

import com.valsaza.webrtc.utils.AnyThreadResult;
import com.valsaza.webrtc.utils.AnyThreadSink;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.firebase.messaging.FirebaseMessaging;

import fonts.TypefaceCallback;

import tasks.CompletionHandler;

import components.DeferredProvider;
import components.LazyCollection;

import kotlin.collections.CollectionsKt;

import executors.TaskFuture;
import executors.ThreadSettings;

import futures.ResolvableFuture;

import inject.Provider;

import app.channel.ResponseCallback;

import java.util.concurrent.Callable;

public final class AudioTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public AudioTask(int i, Object obj, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override
    public final void run() {
        // Kinds 0 through 12 each have a case; any other value, negative ones included, falls to
        // default and treats target as a TypefaceCallback.
        switch (this.kind) {
            case 0:
                AudioSwitchManager audioSwitchManager = (AudioSwitchManager) this.target;
                AudioSwitchManager.selectAudioDeviceByClass(audioSwitchManager, (Class) this.argument);
                return;
            case 1:
                AnyThreadResult.deliverSuccess((AnyThreadResult) this.target, this.argument);
                return;
            case 2:
                AnyThreadSink anyThreadSink = (AnyThreadSink) this.target;
                Object obj = this.argument;
                AnyThreadSink.deliverEvent(anyThreadSink, obj);
                return;
            case 3:
                ((IntentReceiver) this.target).onIntent((Intent) this.argument);
                return;
            case 4:
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.target;
                CompletionHandler completionHandler = (CompletionHandler) this.argument;
                try {
                    // blockingGetToken waits for the messaging token on the current thread,
                    // blocking whichever thread runs this task until it arrives or fails.
                    completionHandler.setResult(firebaseMessaging.blockingGetToken());
                    return;
                } catch (Exception e) {
                    // The exception is stored on the handler's task rather than rethrown, so
                    // whoever waits on that task sees the failure and run() returns normally.
                    completionHandler.task.setException(e);
                    return;
                }
            case 5:
                ValueTask valueTask = (ValueTask) this.target;
                CompletionHandler completionHandler2 = (CompletionHandler) this.argument;
                try {
                    completionHandler2.setResult(valueTask.compute());
                    return;
                } catch (Exception e2) {
                    completionHandler2.task.setException(e2);
                    return;
                }
            case 6:
                TransferFileRequest transferFileRequest = (TransferFileRequest) this.target;
                Object obj2 = this.argument;
                ((results.TransferFileRequest) transferFileRequest.delegate).success(obj2);
                return;
            case 7:
                ScriptMessageChannel scriptChannel = (ScriptMessageChannel) this.target;
                String str = (String) this.argument;
                InstanceManagerHolder instanceManagerHolder = scriptChannel.holder;
                CallbackLatch callbackLatch = new CallbackLatch(4);
                // getClass() on the message serves only as a null check: a null message throws
                // NullPointerException before anything is looked up or sent.
                str.getClass();
                ApiRegistrar registrar = instanceManagerHolder.registrar;
                registrar.getClass();
                // A channel that is not in the instance registry is logged as an error and the
                // message is dropped rather than sent.
                if (!registrar.instanceRegistry.containsInstance(scriptChannel)) {
                    ErrorLogger.log(new MissingInstanceException("missing-instance-error", "Callback to `JavaScriptChannel.postMessage` failed because native instance was not in the instance manager.", ""));
                    return;
                }
                // The channel and the message travel as a two-element list over the registrar's
                // messenger, encoded with its codec.
                new PigeonCall(registrar.messenger, "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage", registrar.getCodec(), 5).send(CollectionsKt.listOf(scriptChannel, str), new ResponseCallback(15, callbackLatch));
                return;
            case 8:
                DeferredProvider deferredProvider = (DeferredProvider) this.target;
                Provider provider = (Provider) this.argument;
                // Only the first call finds the NOT_PROVIDED marker; a later call reaches
                // illegalState instead of replacing the delegate.
                if (deferredProvider.delegate == DeferredProvider.NOT_PROVIDED) {
                    PendingHandler pendingHandler;
                    // The handler is taken and cleared under the same lock that installs the
                    // delegate, so both changes happen as one step; it is handed the provider after.
                    synchronized (deferredProvider) {
                        pendingHandler = deferredProvider.handler;
                        deferredProvider.handler = null;
                        deferredProvider.delegate = provider;
                    }
                    pendingHandler.handle(provider);
                    return;
                }
                org.webrtc.Failures.illegalState("provide() can be called only once.");
                return;
            case 9:
                LazyCollection lazyCollection = (LazyCollection) this.target;
                Provider provider2 = (Provider) this.argument;
                synchronized (lazyCollection) {
                    // While values is still null the provider is only stored in pending and get()
                    // is not called; once values exists, the provider is resolved at once and its
                    // value added, all under the collection's lock.
                    if (lazyCollection.values == null) {
                        lazyCollection.pending.add(provider2);
                        return;
                    }
                    lazyCollection.values.add(provider2.get());
                    return;
                }
            case 10:
                JobService jobService = (JobInfoSchedulerService) this.target;
                JobParameters jobParameters = (JobParameters) this.argument;
                // Passing false tells the job scheduler the work is complete and should not be
                // rescheduled.
                jobService.jobFinished(jobParameters, false);
                return;
            case 11:
                ThreadSettings threadSettings = (ThreadSettings) this.target;
                Runnable runnable = (Runnable) this.argument;
                // Priority and StrictMode policy are applied to the current thread before the
                // wrapped runnable, so it runs under them; a null policy leaves the thread's
                // existing policy in place.
                android.os.Process.setThreadPriority(threadSettings.priority);
                StrictMode.ThreadPolicy threadPolicy = threadSettings.threadPolicy;
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                runnable.run();
                return;
            case 12:
                Callable callable = (Callable) this.target;
                AppBridge appBridge = (AppBridge) this.argument;
                try {
                    Object call = callable.call();
                    TaskFuture taskFuture = (TaskFuture) appBridge.target;
                    if (call == null) {
                        // A null result is swapped for the NULL_VALUE marker, since a null value
                        // slot is what casValue expects for a future that has not completed yet.
                        call = ResolvableFuture.NULL_VALUE;
                    }
                    // The compare-and-set succeeds only if no value was stored before; if one
                    // already was, this result is discarded and complete() is not called.
                    if (ResolvableFuture.ATOMIC_HELPER.casValue(taskFuture, null, call)) {
                        ResolvableFuture.complete(taskFuture);
                        return;
                    }
                    return;
                } catch (Exception e3) {
                    // Any exception thrown by call() is handed to the bridge's completeWithError.
                    appBridge.completeWithError(e3);
                    return;
                }
            default:
                ((TypefaceCallback) this.target).onTypeface((Typeface) this.argument);
                return;
        }
    }
}
