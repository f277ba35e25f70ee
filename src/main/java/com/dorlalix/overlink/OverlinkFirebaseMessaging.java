/*
 * Turns Firebase push messages into system notifications for the signed-in user, and hands each
 * new push token to the main thread. onMessageReceived drops the push unless the stored user id,
 * recipient, expiry, notification permission and kind all pass. It may then fetch a server preview
 * using the stored origin and push key, and merges that preview over the push data. An e2e or e2g
 * payload is decrypted with AES-GCM keys from PushSupport.loadKeys to fill the body. Message
 * pushes are grouped per room or direct sender, with a per-group history in the push preferences
 * that builds an inbox-style notification and drops repeats; other kinds post one notification.
 */
package com.dorlalix.overlink;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MainThreadStep;

import kotlin.io.CloseableKt;

import codec.Base64Decoder;

import androidx.collection.ArrayMap;

import com.google.firebase.messaging.FirebaseMessagingService;

import app.dispatch.BundleParcelable;

import io.flutter.view.NotificationChannels;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.collections.CollectionsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import push.PushSupport;

import notifications.NotificationUtils;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;
import kotlin.text.Charsets;

public final class OverlinkFirebaseMessaging extends FirebaseMessagingService {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Every exit is an early return when a check fails, so nothing is posted unless all filters
     * pass. JSONException can surface from building the history record.
     */
    @Override
    public final void onMessageReceived(BundleParcelable message) throws JSONException {
        // The data map is built lazily from the bundle, skipping Firebase-internal keys.
        if (message.data == null) {
            ArrayMap<String, String> collected = new ArrayMap<>(0);
            // Only String values are kept, and Firebase bookkeeping keys (google.*, gcm.*, from,
            // message_type, collapse_key) are skipped. The result is cached on the message, so
            // later reads of message.data reuse it.
            for (String key : message.bundle.keySet()) {
                Object value = message.bundle.get(key);
                if ((value instanceof String) && !key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    collected.put(key, (String) value);
                }
            }
            message.data = collected;
        }
        ArrayMap<String, String> data = message.data;
        SharedPreferences pushPrefs = getSharedPreferences("overlink_push", 0);
        String userId = pushPrefs.getString("userId", "");
        // Nothing is shown when no user id is stored or while NotificationUtils.foreground is set.
        if (userId == null || userId.length() == 0 || NotificationUtils.foreground) {
            return;
        }
        String recipientId = data.get("recipientId");
        // A push with no recipient, or one addressed to the stored user, goes on; a push for
        // another user is dropped.
        if (recipientId == null || recipientId.length() == 0 || recipientId.equals(userId)) {
            String expiresAtText = data.get("expiresAt");
            if (expiresAtText != null) {
                Long expiresAtValue = StringsKt.toLongOrNull(expiresAtText);
                if (expiresAtValue != null) {
                    long expires = expiresAtValue.longValue();
                    // expiresAt is in epoch milliseconds. A missing, unparsable or past value
                    // drops the push. On API 33 and above, POST_NOTIFICATIONS must be granted.
                    if (System.currentTimeMillis() <= expires && (Build.VERSION.SDK_INT < 33 || checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED)) {
                        String kind = data.get("kind");
                        boolean isCall = Intrinsics.areEqual(kind, "call");
                        // Only the call, announcement and message kinds post anything; any other
                        // kind falls through to the end and is dropped.
                        if (isCall || Intrinsics.areEqual(kind, "announcement") || Intrinsics.areEqual(kind, "message")) {
                            String origin = pushPrefs.getString("origin", "");
                            String apiBaseUrl = origin != null ? origin : "";
                            String pushKey = pushPrefs.getString("pushKey", "");
                            String pushKey2 = pushKey != null ? pushKey : "";
                            String eventId = data.get("eventId");
                            String eventId2 = eventId != null ? eventId : "";
                            HashMap hashMap = null;
                            if (((apiBaseUrl.startsWith("https://") || apiBaseUrl.startsWith("http://localhost")) && pushKey2.length() != 0) && Pattern.compile("^[0-9a-fA-F-]{36}$").matcher(eventId2).matches()) {
                                // The server preview is optional: any failure leaves it empty.
                                HttpURLConnection connection = null;
                                try {
                                    // The event id is URL-encoded and the push key goes in a
                                    // header. Redirects are refused and connect and read each time
                                    // out after 5000 ms.
                                    URLConnection openConnection = new URL(apiBaseUrl + "/push/preview?event=" + URLEncoder.encode(eventId2, "UTF-8")).openConnection();
                                    HttpURLConnection httpURLConnection = (HttpURLConnection) openConnection;
                                    httpURLConnection.setRequestMethod("GET");
                                    httpURLConnection.setConnectTimeout(5000);
                                    httpURLConnection.setReadTimeout(5000);
                                    httpURLConnection.setInstanceFollowRedirects(false);
                                    httpURLConnection.setUseCaches(false);
                                    httpURLConnection.setRequestProperty("x-overlink-push-key", pushKey2);
                                    httpURLConnection.setRequestProperty("accept", "application/json");
                                    connection = httpURLConnection;
                                    if (httpURLConnection.getResponseCode() == 200) {
                                        InputStream inputStream = httpURLConnection.getInputStream();
                                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192);
                                        String builder2;
                                        try {
                                            StringBuilder builder = new StringBuilder();
                                            char[] cArr = new char[8192];
                                            int i = 0;
                                            // Reading stops once 32768 chars are buffered or at
                                            // end of stream. The last read can still add up to
                                            // 8192 chars, so a body may reach 32767 + 8192 = 40959
                                            // chars.
                                            while (builder.length() < 32768 && (i = bufferedReader.read(cArr)) > 0) {
                                                builder.append(cArr, 0, i);
                                            }
                                            builder2 = builder.toString();
                                        } catch (Throwable readError) {
                                            CloseableKt.closeFinally(bufferedReader, readError);
                                            throw readError;
                                        }
                                        bufferedReader.close();
                                        JSONObject jSONObject = new JSONObject(builder2);
                                        // Only a reply with "ok": true is used. Only the fields
                                        // listed below are copied, and only when they are
                                        // non-empty strings.
                                        if (jSONObject.optBoolean("ok", false)) {
                                            HashMap hashMap2 = new HashMap();
                                            for (String key : CollectionsKt.listOf(new String[]{"title", "body", "recipientId", "roomId", "channelId", "senderId", "callId", "e2e", "e2g", "e2gSender"})) {
                                                String optString = jSONObject.optString(key, "");
                                                if (optString.length() > 0) {
                                                    hashMap2.put(key, optString);
                                                }
                                            }
                                            hashMap = hashMap2;
                                        }
                                    }
                                } catch (Exception e) {
                                } finally {
                                    if (connection != null) {
                                        connection.disconnect();
                                    }
                                }
                            }
                            HashMap hashMap3 = hashMap;
                            // If the server preview names a different recipient than the stored
                            // user, the push is dropped without a notification.
                            if (hashMap3 != null && !Intrinsics.areEqual(hashMap3.get("recipientId"), userId)) {
                            } else {
                                // Title and body from the raw push are removed, so only the server
                                // preview or a decrypted payload can set them. Preview fields then
                                // override push fields, and recipientId is forced to the stored
                                // user.
                                HashMap map = new HashMap(data);
                                map.remove("title");
                                map.remove("body");
                                if (hashMap3 != null) {
                                    map.putAll(hashMap3);
                                }
                                map.put("recipientId", userId);
                                String e2e = (String) map.remove("e2e");
                                if (e2e != null) {
                                    String senderId = (String) map.get("senderId");
                                    Map<String, String> keyMap = PushSupport.loadKeys(this);
                                    String preview = null;
                                    try {
                                        if (senderId != null && e2e.length() <= 12000) {
                                            // The limit of -1 keeps trailing empty parts, so the
                                            // five-part check also sees an empty final segment.
                                            String[] strArrSplit = e2e.split("\\.", -1);
                                            // The expected format is e2e1.<12 chars>.<12
                                            // chars>.<16-char nonce>.<ciphertext>. The key id puts
                                            // the third part before the second, for example parts
                                            // A and B give "B.A".
                                            if (strArrSplit.length == 5 && "e2e1".equals(strArrSplit[0]) && strArrSplit[1].length() == 12 && strArrSplit[2].length() == 12 && strArrSplit[3].length() == 16) {
                                                String keyId = strArrSplit[2] + "." + strArrSplit[1];
                                                String str = keyMap.get(keyId);
                                                if (str != null) {
                                                    byte[] bArrC = Base64Decoder.decode(str);
                                                    byte[] bArrC2 = Base64Decoder.decode(strArrSplit[3]);
                                                    byte[] bArrC3 = Base64Decoder.decode(strArrSplit[4]);
                                                    // The key must decode to 32 bytes for AES-256 and
                                                    // the nonce to 12 bytes. The ciphertext needs at
                                                    // least 16 bytes, which is room for the 128-bit GCM
                                                    // tag.
                                                    if (bArrC != null && bArrC.length == 32 && bArrC2 != null && bArrC2.length == 12 && bArrC3 != null && bArrC3.length >= 16) {
                                                        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                                                        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(bArrC, "AES"), new GCMParameterSpec(128, bArrC2));
                                                        // The sender and the stored user id are bound as
                                                        // associated data. A payload re-addressed to another
                                                        // sender or recipient fails the tag check, leaving
                                                        // preview null.
                                                        String aad = "e2e1|" + senderId + "|" + userId;
                                                        Charset charset = StandardCharsets.UTF_8;
                                                        byte[] bytes = aad.getBytes(charset);
                                                        cipher.updateAAD(bytes);
                                                        byte[] bArrDoFinal = cipher.doFinal(bArrC3);
                                                        preview = new String(bArrDoFinal, charset);
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e2) {
                                    }
                                    // A failed, empty or blank decryption falls back to a fixed
                                    // placeholder body. A plaintext starting with the server-share
                                    // prefix is replaced by a fixed notice.
                                    if (preview == null || preview.trim().isEmpty()) {
                                        preview = "Yeni mesaj";
                                    } else if (preview.startsWith("OVERLINK-SERVER:")) {
                                        preview = "Oyun sunucusu paylaşıldı.";
                                    }
                                    map.put("body", preview);
                                }
                                // e2gSender is removed even when no e2g payload is present, so it
                                // never reaches the intent extras.
                                String senderId2 = (String) map.remove("e2gSender");
                                String e2g = (String) map.remove("e2g");
                                if (e2g != null) {
                                    Map<String, String> keyMap2 = PushSupport.loadKeys(this);
                                    String preview2 = null;
                                    if (senderId2 != null) {
                                        try {
                                            if (e2g.length() <= 12000) {
                                                String[] strArrSplit2 = e2g.split("\\.", -1);
                                                // The group format is e2g1.<36-char lowercase hex or
                                                // dash id>.<positive number of up to nine digits, no
                                                // leading zero>.<16-char nonce>.<ciphertext>. The
                                                // key id is g.<id>.<number>.
                                                if (strArrSplit2.length == 5 && "e2g1".equals(strArrSplit2[0]) && strArrSplit2[1].matches("[0-9a-f-]{36}") && strArrSplit2[2].matches("[1-9][0-9]{0,8}") && strArrSplit2[3].length() == 16) {
                                                    String groupKeyId = "g." + strArrSplit2[1] + "." + strArrSplit2[2];
                                                    String str2 = keyMap2.get(groupKeyId);
                                                    if (str2 != null) {
                                                        byte[] bArrC4 = Base64Decoder.decode(str2);
                                                        byte[] bArrC5 = Base64Decoder.decode(strArrSplit2[3]);
                                                        byte[] bArrC6 = Base64Decoder.decode(strArrSplit2[4]);
                                                        if (bArrC4 != null && bArrC4.length == 32 && bArrC5 != null && bArrC5.length == 12 && bArrC6 != null && bArrC6.length >= 16) {
                                                            Cipher cipher2 = Cipher.getInstance("AES/GCM/NoPadding");
                                                            cipher2.init(Cipher.DECRYPT_MODE, new SecretKeySpec(bArrC4, "AES"), new GCMParameterSpec(128, bArrC5));
                                                            // Associated data binds the group id, the number and
                                                            // the sender, so changing any of them makes doFinal
                                                            // throw.
                                                            String aad2 = "e2g1|" + strArrSplit2[1] + "|" + strArrSplit2[2] + "|" + senderId2;
                                                            Charset charset2 = StandardCharsets.UTF_8;
                                                            byte[] bytes2 = aad2.getBytes(charset2);
                                                            cipher2.updateAAD(bytes2);
                                                            byte[] bArrDoFinal2 = cipher2.doFinal(bArrC6);
                                                            preview2 = new String(bArrDoFinal2, charset2);
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception e3) {
                                        }
                                    }
                                    // If group decryption fails, the body set by e2e handling, or
                                    // none, is left as it is.
                                    if (preview2 != null) {
                                        // Only a body ending in the placeholder keeps its prefix; otherwise it is replaced.
                                        String str3 = (String) map.get("body");
                                        if (str3 != null && str3.endsWith("Yeni mesaj")) {
                                            // The placeholder is 10 characters long. For a body
                                            // "X: " followed by the placeholder, this keeps "X: "
                                            // and the group preview is appended to it.
                                            str3 = str3.substring(0, str3.length() - 10);
                                        } else {
                                            str3 = "";
                                        }
                                        map.put("body", str3.concat(preview2.trim().isEmpty() ? "Yeni mesaj" : preview2.startsWith("OVERLINK-SERVER:") ? "Oyun sunucusu paylaşıldı." : preview2));
                                    }
                                }
                                // Calls and other kinds use separate channels. On API 26 and above
                                // the channel is created on every push before the builder uses it.
                                String channelId = isCall ? "overlink_incoming_calls" : "overlink_messages";
                                NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
                                if (Build.VERSION.SDK_INT >= 26) {
                                    notificationManager.createNotificationChannel(NotificationChannels.channel(channelId, isCall ? "Gelen aramalar" : "Mesajlar"));
                                }
                                String notificationGroup = null;
                                // Only message pushes are grouped: by room when roomId is set,
                                // otherwise by sender, falling back to the event id.
                                if (Intrinsics.areEqual(kind, "message")) {
                                    String str5 = (String) map.get("roomId");
                                    if (str5 != null && str5.length() != 0) {
                                        notificationGroup = "room:" + map.get("roomId");
                                    } else {
                                        String str6 = (String) map.get("senderId");
                                        if (str6 == null) {
                                            str6 = data.get("eventId");
                                        }
                                        notificationGroup = Intrinsics.stringPlus("dm:", str6);
                                    }
                                }
                                if (notificationGroup != null) {
                                    // The group is scoped to the stored user id; for example user
                                    // u1 and room r9 give "u1:room:r9".
                                    notificationGroup = userId + ":" + notificationGroup;
                                }
                                if (notificationGroup != null) {
                                    map.put("notificationGroup", notificationGroup);
                                }
                                // All calls share one fixed id, so a new call notification
                                // replaces the previous one.
                                int notificationId = 47852;
                                if (!isCall) {
                                    String str7 = data.get("eventId");
                                    String str8 = str7;
                                    if (str7 == null) {
                                        String string = message.bundle.getString("google.message_id");
                                        str8 = string;
                                        if (string == null) {
                                            String string2 = message.bundle.getString("message_id");
                                            str8 = string2;
                                            if (string2 == null) {
                                                str8 = "overlink";
                                            }
                                        }
                                    }
                                    // For other ungrouped kinds, the id is the hash of the event
                                    // id, then the Firebase message id, then a fixed string. A
                                    // repeated event therefore replaces its own notification.
                                    notificationId = str8.hashCode();
                                }
                                Intent intent = new Intent(this, MainActivity.class).setFlags(603979776);
                                if (notificationGroup != null) {
                                    // The data URI makes intents for different groups unequal, so
                                    // each group keeps its own pending intent.
                                    intent.setData(Uri.parse("overlink-notification://open/" + Uri.encode(notificationGroup)));
                                }
                                Bundle bundle = new Bundle();
                                Iterator it = map.entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry entry = (Map.Entry) it.next();
                                    String str9 = (String) entry.getKey();
                                    String str10 = (String) entry.getValue();
                                    // Title and body stay out of the extras; every other merged
                                    // field, including notificationGroup, is passed to the
                                    // activity.
                                    if (!Intrinsics.areEqual(str9, "title") && !Intrinsics.areEqual(str9, "body")) {
                                        bundle.putString(str9, str10);
                                    }
                                }
                                intent.putExtra("overlink_push_event", bundle);
                                String str11 = (String) map.get("callId");
                                // The call id is attached only for calls and only when non-empty.
                                if (isCall && str11 != null && str11.length() != 0) {
                                    intent.putExtra("overlink_call_id", str11);
                                }
                                // Reusing a request code for
                                // the same group replaces the extras of the pending intent already
                                // registered.
                                PendingIntent contentIntent = PendingIntent.getActivity(this, notificationGroup != null ? notificationGroup.hashCode() : notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                Notification.Builder builderD = Build.VERSION.SDK_INT >= 26 ? NotificationChannels.builder(this, channelId) : new Notification.Builder(this);
                                // The kind comes from the push data because the preview fields
                                // never include it, so it matches the kind checked above.
                                String str12 = (String) map.get("kind");
                                String defaultTitle = "call".equals(str12) ? "Gelen OVERLINK araması" : "announcement".equals(str12) ? "OVERLINK" : "OVERLINK";
                                String defaultText = "call".equals(str12) ? "Gelen aramayı görmek için dokun." : "announcement".equals(str12) ? "OVERLINK duyurusu" : "Yeni mesajın var.";
                                String contentTitle = PushSupport.clip(120, (String) map.get("title"), defaultTitle);
                                String contentText = PushSupport.clip(500, (String) map.get("body"), defaultText);
                                // Private visibility hides the content on a secure lock screen.
                                // Only-alert-once keeps updates to a grouped notification from
                                // alerting again.
                                builderD.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(contentTitle).setContentText(contentText).setCategory(isCall ? "call" : "msg").setVisibility(Notification.VISIBILITY_PRIVATE).setContentIntent(contentIntent).setAutoCancel(true).setOnlyAlertOnce(true);
                                if (Build.VERSION.SDK_INT >= 26) {
                                    // The remaining lifetime is passed as the timeout, never below
                                    // 1 ms; for example, an expiry 30 s away gives 30000.
                                    long timeLeft = expires - System.currentTimeMillis();
                                    NotificationChannels.setTimeout(builderD, timeLeft < 1 ? 1L : timeLeft);
                                } else {
                                    builderD.setPriority(Notification.PRIORITY_HIGH);
                                }
                                if (notificationGroup != null) {
                                    // Grouped notifications keep a day-long history of lines and seen event ids.
                                    String str13 = "history." + notificationGroup;
                                    JSONObject jSONObject2 = new JSONObject();
                                    try {
                                        String string3 = pushPrefs.getString(str13, "{}");
                                        JSONObject jSONObject3 = new JSONObject(string3 != null ? string3 : "{}");
                                        jSONObject2 = jSONObject3;
                                    } catch (Exception e4) {
                                    }
                                    // History older than 86400000 ms is ignored: its ids, lines
                                    // and count restart from empty.
                                    boolean z = System.currentTimeMillis() - jSONObject2.optLong("at", 0L) < 86400000;
                                    JSONArray jSONArray = (z ? jSONObject2.optJSONArray("ids") : null) != null ? jSONObject2.optJSONArray("ids") : new JSONArray();
                                    String str14 = data.get("eventId");
                                    if (str14 == null) {
                                        String string4 = message.bundle.getString("google.message_id");
                                        str14 = string4;
                                        if (string4 == null) {
                                            String string5 = message.bundle.getString("message_id");
                                            str14 = string5;
                                            if (string5 == null) {
                                                str14 = "";
                                            }
                                        }
                                    }
                                    int length = jSONArray.length();
                                    boolean z2 = false;
                                    int i3 = 0;
                                    while (true) {
                                        if (i3 < length) {
                                            int i4 = i3 + 1;
                                            if (!Intrinsics.areEqual(jSONArray.optString(i3), str14)) {
                                                i3 = i4;
                                            } else {
                                                z2 = true;
                                                break;
                                            }
                                        } else {
                                            break;
                                        }
                                    }
                                    // An event id already in the history is dropped before
                                    // anything is written or posted.
                                    if (z2) {
                                        return;
                                    }
                                    jSONArray.put(str14);
                                    // Ids are capped at the 50 most recent, and lines at the last
                                    // 5, with the oldest removed first.
                                    while (jSONArray.length() > 50) {
                                        jSONArray.remove(0);
                                    }
                                    JSONArray jSONArray2 = (z ? jSONObject2.optJSONArray("lines") : null) != null ? jSONObject2.optJSONArray("lines") : new JSONArray();
                                    jSONArray2.put(contentText);
                                    while (jSONArray2.length() > 5) {
                                        jSONArray2.remove(0);
                                    }
                                    // The count covers every message in the window, not just the
                                    // kept lines. A stale or missing history starts again at 1.
                                    int iOptInt = z ? jSONObject2.optInt("count", 0) : 0;
                                    int i5 = iOptInt + 1;
                                    SharedPreferences.Editor editorEdit = pushPrefs.edit();
                                    Map<String, ?> all = pushPrefs.getAll();
                                    LinkedHashMap linkedHashMap = new LinkedHashMap();
                                    // Histories are gathered in the order getAll returns them, to
                                    // find an eviction candidate.
                                    for (Map.Entry<String, ?> obj2 : all.entrySet()) {
                                        if (obj2.getKey().startsWith("history.")) {
                                            linkedHashMap.put(obj2.getKey(), obj2.getValue());
                                        }
                                    }
                                    // At most 200 histories are kept; the one with the oldest timestamp is evicted.
                                    if (linkedHashMap.size() >= 200 && !linkedHashMap.containsKey(str13)) {
                                        Iterator it2 = linkedHashMap.entrySet().iterator();
                                        // The scan starts from the first entry's timestamp and
                                        // keeps the strictly smaller one, so ties keep the earlier
                                        // entry. An entry that fails to parse counts as 0 and is
                                        // evicted first; for example, timestamps 500, 300, 300
                                        // evict the second entry.
                                        Object next = it2.hasNext() ? it2.next() : null;
                                        if (it2.hasNext()) {
                                            Object obj3 = next;
                                            long jOptLong;
                                            try {
                                                String string6 = String.valueOf(((Map.Entry) next).getValue());
                                                jOptLong = new JSONObject(string6).optLong("at", 0L);
                                            } catch (Exception e5) {
                                                jOptLong = 0;
                                            }
                                            while (it2.hasNext()) {
                                                Object obj4 = it2.next();
                                                long jOptLong2 = 0;
                                                try {
                                                    String string7 = String.valueOf(((Map.Entry) obj4).getValue());
                                                    jOptLong2 = new JSONObject(string7).optLong("at", 0L);
                                                } catch (Exception e6) {
                                                }
                                                if (jOptLong > jOptLong2) {
                                                    obj3 = obj4;
                                                    jOptLong = jOptLong2;
                                                }
                                            }
                                            next = obj3;
                                        }
                                        Map.Entry entry2 = (Map.Entry) next;
                                        if (entry2 != null) {
                                            editorEdit.remove((String) entry2.getKey());
                                        }
                                    }
                                    // The eviction and the new record go into one editor and are
                                    // committed synchronously.
                                    editorEdit.putString(str13, new JSONObject().put("at", System.currentTimeMillis()).put("count", i5).put("lines", jSONArray2).put("ids", jSONArray).toString()).commit();
                                    Notification.InboxStyle inboxStyle = new Notification.InboxStyle().setBigContentTitle(contentTitle).setSummaryText(i5 + " mesaj");
                                    // Because only 5 lines are kept, a count above 5 adds an
                                    // ellipsis line before them.
                                    if (i5 > 5) {
                                        inboxStyle.addLine("…");
                                    }
                                    int length2 = jSONArray2.length();
                                    for (int i6 = 0; i6 < length2; i6++) {
                                        inboxStyle.addLine(jSONArray2.optString(i6));
                                    }
                                    // Every delete intent shares request code 0, but the per-group
                                    // data URI keeps their pending intents apart.
                                    Intent data2 = new Intent(this, NotificationDismissReceiver.class).putExtra("group", notificationGroup).setData(Uri.parse("overlink-notification://dismiss/" + Uri.encode(notificationGroup)));
                                    // A count above 1 is added to the title; for example, count 3
                                    // gives the title followed by " · 3 mesaj".
                                    builderD.setContentTitle(i5 > 1 ? contentTitle + " · " + i5 + " mesaj" : contentTitle).setContentText(contentText).setNumber(i5).setStyle(inboxStyle).setDeleteIntent(PendingIntent.getBroadcast(this, 0, data2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                                    // The group tag with one shared id makes each new message
                                    // replace its group's notification in place.
                                    notificationManager.notify(notificationGroup, 47853, builderD.build());
                                    return;
                                }
                                // Ungrouped announcements get expandable body text; calls keep the
                                // plain style.
                                if (!isCall) {
                                    builderD.setStyle(new Notification.BigTextStyle().bigText(contentText));
                                }
                                notificationManager.notify(notificationId, builderD.build());
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onNewToken(String token) {
        // The token is posted to the main looper wrapped in a MainThreadStep, so this method
        // returns without handling it itself.
        new Handler(Looper.getMainLooper()).post(new MainThreadStep(7, token));
    }
}
