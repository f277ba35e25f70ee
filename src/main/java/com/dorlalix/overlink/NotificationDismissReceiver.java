package com.dorlalix.overlink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forgets a grouped notification's history once the user dismisses it, so the group's next push
 * starts a new inbox.
 */
public final class NotificationDismissReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.getSharedPreferences("overlink_push", 0).edit().remove("history." + intent.getStringExtra("group")).apply();
    }
}
