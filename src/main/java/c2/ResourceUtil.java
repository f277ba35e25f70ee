package c2;

import android.media.AudioManager;

import com.dorlalix.overlink.OverlinkVoiceService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/**
 * Voice channel answers: the pigeon success envelope, the audio routes and the call notification's
 * texts.
 */
public final class ResourceUtil {

    public static List wrapResult(Object result) {
        return CollectionsKt.listOf(result);
    }

    /** The same map as the service's "audioRoutes" event; with no running service nothing is available. */
    public static Map getAudioRoutes() {
        OverlinkVoiceService service = OverlinkVoiceService.instance;
        if (service == null) {
            return MapsKt.mapOf(new Pair("available", CollectionsKt.emptyList()), new Pair("current", null));
        }
        ArrayList routes = OverlinkVoiceService.getAvailableRoutes((AudioManager) service.getSystemService("audio"));
        String route = "speaker";
        if (routes.contains(OverlinkVoiceService.preferredRoute)) {
            route = OverlinkVoiceService.preferredRoute;
        } else if (routes.contains("bluetooth")) {
            route = "bluetooth";
        } else if (routes.contains("wired")) {
            route = "wired";
        }
        return MapsKt.mapOf(new Pair("available", routes), new Pair("current", route));
    }

    /**
     * Keys: "callerName", "participants", "contentText" and "leaveText". A missing key or a null map
     * clears that value, so the notification falls back to its built-in texts.
     */
    public static void setNotificationInfo(Map info) {
        if (info == null) {
            info = MapsKt.emptyMap();
        }
        Object callerName = info.get("callerName");
        OverlinkVoiceService.callerName = callerName instanceof String ? (String) callerName : null;
        Object contentText = info.get("contentText");
        OverlinkVoiceService.defaultContentText = contentText instanceof String ? (String) contentText : null;
        Object leaveText = info.get("leaveText");
        OverlinkVoiceService.leaveActionText = leaveText instanceof String ? (String) leaveText : null;
        ArrayList participants = new ArrayList();
        Object names = info.get("participants");
        if (names instanceof List) {
            for (Object name : (List) names) {
                if (name instanceof String) {
                    participants.add(name);
                }
            }
        }
        OverlinkVoiceService.participants = participants;
        OverlinkVoiceService service = OverlinkVoiceService.instance;
        if (service != null) {
            OverlinkVoiceService.updateNotification(service);
        }
    }
}
