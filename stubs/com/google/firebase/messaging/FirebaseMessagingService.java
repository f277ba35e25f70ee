// Stand-in for Firebase's FirebaseMessagingService: a service start runs the delivered intent through
// TaskRunner case 0 off the main thread and stops that start once it is handled; b hands the intent
// to c (a message) or d (a new token).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import app.dispatch.BundleParcelable;
import app.dispatch.TaskRunner;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;

import tasks.CompletionHandler;

public class FirebaseMessagingService extends Service {
    private final Executor executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Firebase-Messaging-Intent-Handle");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CompletionHandler handler = new CompletionHandler();
        handler.task.addListener(task -> stopSelfResult(startId));
        executor.execute(new TaskRunner(this, intent, handler, 0));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void handleIntent(Intent intent) throws JSONException {
        if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else if ("com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            onMessageReceived(new BundleParcelable(extras != null ? extras : new Bundle()));
        }
    }

    /** A message arrived; its data are the intent's extras. */
    public void onMessageReceived(BundleParcelable message) throws JSONException {
    }

    /** This installation got a new registration token. */
    public void onNewToken(String token) {
    }
}
