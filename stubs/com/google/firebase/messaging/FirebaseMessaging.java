// Stand-in for Firebase Cloud Messaging's client (a push service is not rebuilt): one per app
// object, holding this installation's registration token, made on first request or given by the
// push service, and the executor that fetches it.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseMessaging {
    private static final Map<Object, FirebaseMessaging> INSTANCES = new HashMap<>();

    public final Executor executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Firebase-Messaging-Init");
        thread.setDaemon(true);
        return thread;
    });
    private String token;

    public static synchronized FirebaseMessaging getInstance(Object app) {
        return INSTANCES.computeIfAbsent(app, key -> new FirebaseMessaging());
    }

    /** The registration token. */
    public synchronized String blockingGetToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }

    /** The push service gave a new token: it is kept, and the app's messaging service is started with it. */
    public void newToken(Context context, String newToken) {
        synchronized (this) {
            token = newToken;
        }
        // As the push service does: the app's messaging service is the one taking MESSAGING_EVENT.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        String service = context.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        context.startService(intent.setAction("com.google.firebase.messaging.NEW_TOKEN").setClassName(context, service).putExtra("token", newToken));
    }
}
