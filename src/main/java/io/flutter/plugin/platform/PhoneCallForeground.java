package io.flutter.plugin.platform;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/**
 * The API 30+ foreground start of the voice service, with the service type the manifest declares.
 */
public final class PhoneCallForeground {

    public static void start(Service service, Notification notification) {
        service.startForeground(47851, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
    }
}
