// Stand-in for Firebase's FirebaseMessagingService: b hands a delivered intent to c (a message) or d (a new token).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import app.dispatch.BundleParcelable;

import org.json.JSONException;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void b(Intent intent) throws JSONException {
        if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            d(intent.getStringExtra("token"));
        } else if ("com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            c(new BundleParcelable(extras != null ? extras : new Bundle()));
        }
    }

    /** A message arrived; its data are the intent's extras. */
    public void c(BundleParcelable message) throws JSONException {
    }

    /** This installation got a new registration token. */
    public void d(String token) {
    }
}
