/*
 * Answers Dart method-channel calls for one of five roles, chosen by the type given at
 * construction: 0 downloads, 1 push notifications and their keys, 2 app links, 3 diagnostics, and
 * any other value the file picker. Each branch matches call.method, works through the activity,
 * and replies through the result cast to TransferFileRequest; unknown methods get notImplemented.
 * getToken and release do not reply inline: they hand the result to a listener or an executor
 * task. A pick stores the result in the activity's FilePickerHandler and starts the picker,
 * leaving the reply to whatever later completes that pending result.
 */
package app.overlink.bridge;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import app.dispatch.TaskRunner;

import results.DispatchTask;
import results.TransferFileRequest;

import com.valsaza.webrtc.audio.AudioTask;

import com.google.firebase.messaging.FirebaseMessaging;
import com.dorlalix.overlink.MainActivity;

import io.pigeon.codec.MethodCall;
import io.pigeon.codec.MethodHandler;
import io.pigeon.codec.MethodResult;

import storage.AppContexts;
import storage.PrefsStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import tasks.CompletionHandler;

import kotlin.Pair;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import notifications.NotificationUtils;

import exits.ProcessExits;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

/**
 * Dart method-channel çağrılarını işleyen birleşik işleyici.
 *
 * `type` alanı hangi kanalın davranışını uygulayacağını seçer: indirmeler,
 * bildirimler, uygulama bağlantıları, tanılama ya da dosya seçici.
 */
public final class OverlinkCallHandler implements MethodHandler {
    public final MainActivity activity;
    /**
     * Read on every call; any value other than 0 to 3 falls to the file-picker branch.
     */
    public final int type;
    
    public OverlinkCallHandler(MainActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        switch (type) {
            case 0: // downloads
                
                if (call.method.equals("download")) {
                    try {
                        // A missing url becomes the empty string, which fails the https check
                        // below and ends in "download_failed".
                        String rawUrl = (String) call.argument("url");
                        if (rawUrl == null) {
                            rawUrl = "";
                        }
                        Uri uri = Uri.parse(rawUrl);
                        String scheme = uri.getScheme();
                        String host = uri.getHost();
                        
                        boolean isSecureLink = Intrinsics.areEqual(scheme, "https") && (host != null && host.length() != 0);
                        if (!isSecureLink) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        
                        String fileName = (String) call.argument("name");
                        if (fileName == null) {
                            fileName = "dosya";
                        }
                        
                        // Each of \ / : * ? " < > | becomes an underscore; for example,
                        // "a/b:c.txt" becomes "a_b_c.txt".
                        Pattern invalidChars = Pattern.compile("[\\\\/:*?\"<>|]");
                        invalidChars.getClass();
                        String safeName = invalidChars.matcher(fileName).replaceAll("_");
                        safeName.getClass();
                        
                        // The saved name is prefixed with the current time in milliseconds and a
                        // hyphen; a clock reading of 123 turns "a.txt" into "123-a.txt", so equal
                        // names rarely collide.
                        DownloadManager.Request downloadRequest = new DownloadManager.Request(uri)
                            .setTitle(safeName)
                            .setNotificationVisibility(1)
                            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, System.currentTimeMillis() + "-" + safeName);
                        
                        // getClass() throws if the service is null, and the catch reports that as
                        // "download_failed" as well.
                        Object service = activity.getSystemService("download");
                        service.getClass();
                        DownloadManager manager = (DownloadManager) service;
                        // The reply is sent once the request is queued; the download itself runs
                        // without any further reply to Dart.
                        manager.enqueue(downloadRequest);
                        
                        ((TransferFileRequest) result).success(null);
                    } catch (Exception ex) {
                        ((TransferFileRequest) result).error("download_failed", "İndirme başlatılamadı.", null);
                    }
                } else {
                    ((TransferFileRequest) result).notImplemented();
                }
                break;
                
            case 1: // notifications
                
                switch (call.method) {
                    case "setUser":
                        // A missing userId is treated as the empty string, so switching from a
                        // real id to no id also counts as a change.
                        String userId = (String) call.argument("userId");
                        if (userId == null) {
                            userId = "";
                        }
                        
                        SharedPreferences pushPrefs = activity.getSharedPreferences("overlink_push", 0);
                        String oldUserId = pushPrefs.getString("userId", "");
                        
                        // A different id, including a change to or from the empty string, wipes
                        // both preference files and every shown notification before the new id is
                        // stored. Sending the same id again only rewrites it.
                        boolean shouldClear = !Intrinsics.areEqual(oldUserId, userId);
                        if (shouldClear) {
                            // commit() writes synchronously, so the wipe reaches disk before the
                            // new userId is written to the same file.
                            activity.getSharedPreferences("overlink_push", 0).edit().clear().commit();
                            activity.getSharedPreferences("overlink_e2e", 0).edit().clear().commit();
                            
                            Object service = activity.getSystemService("notification");
                            service.getClass();
                            ((NotificationManager) service).cancelAll();
                        }
                        
                        activity.getSharedPreferences("overlink_push", 0).edit().putString("userId", userId).commit();
                        ((TransferFileRequest) result).success(null);
                        break;
                        
                    case "setPushKey":
                        String pushKey = (String) call.argument("pushKey");
                        if (pushKey == null) {
                            pushKey = "";
                        }
                        String origin = (String) call.argument("origin");
                        if (origin == null) {
                            origin = "";
                        }
                        
                        SharedPreferences.Editor editor = activity.getSharedPreferences("overlink_push", 0).edit();
                        // An empty pushKey removes only the key and leaves any stored origin. A
                        // non-empty key is stored together with its origin.
                        if (pushKey.length() == 0) {
                            editor.remove("pushKey");
                        } else {
                            editor.putString("pushKey", pushKey).putString("origin", origin);
                        }
                        editor.commit();
                        ((TransferFileRequest) result).success(null);
                        break;
                        
                    case "setE2eKeys":
                        Map<String, String> keysMap = (Map<String, String>) call.argument("keys");
                        // A missing "keys" argument becomes an empty map, so the saved key set
                        // ends up empty.
                        Map<String, String> keys = keysMap != null ? keysMap : MapsKt.emptyMap();
                        
                        LinkedHashMap<String, String> validKeys = new LinkedHashMap<>();
                        for (Map.Entry<String, String> entry : keys.entrySet()) {
                            String keyId = entry.getKey();
                            String key = entry.getValue();
                            
                            // Only values exactly 43 characters long are considered; any other
                            // length drops the entry without an error.
                            if (key.length() == 43) {
                                // The keyId must be either two 12-character blocks of letters,
                                // digits, '_' or '-' joined by a dot, such as
                                // "abcdefghijkl.mnopqrstuvwx", or "g." followed by 36 lowercase
                                // hex or hyphen characters, a dot, and a number from 1 to
                                // 999999999 with no leading zero.
                                Pattern legacyKeyPattern = Pattern.compile("^[A-Za-z0-9_-]{12}[.][A-Za-z0-9_-]{12}$");
                                legacyKeyPattern.getClass();
                                keyId.getClass();
                                
                                boolean isValidLegacy = legacyKeyPattern.matcher(keyId).matches();
                                if (!isValidLegacy) {
                                    Pattern groupKeyPattern = Pattern.compile("^g[.][0-9a-f-]{36}[.][1-9][0-9]{0,8}$");
                                    groupKeyPattern.getClass();
                                    boolean isValidGroup = groupKeyPattern.matcher(keyId).matches();
                                    if (!isValidGroup) {
                                        continue;
                                    }
                                }
                                // validKeys keeps the input order. If every entry is filtered out,
                                // an empty map is still passed to saveE2eKeys.
                                validKeys.put(entry.getKey(), entry.getValue());
                            }
                        }
                        
                        // Only a failure inside saveE2eKeys maps to "e2e_store_failed"; validation
                        // above never reports an error.
                        try {
                            PrefsStorage.saveE2eKeys(activity, validKeys);
                            ((TransferFileRequest) result).success(null);
                        } catch (Exception ex) {
                            ((TransferFileRequest) result).error("e2e_store_failed", "Bildirim anahtarları kaydedilemedi.", null);
                        }
                        break;
                        
                    case "clearE2eKeys":
                        activity.getSharedPreferences("overlink_e2e", 0).edit().clear().commit();
                        ((TransferFileRequest) result).success(null);
                        break;
                        
                    case "getToken":
                        FirebaseMessaging instance;
                        // The instance is fetched while holding the lock on the FirebaseMessaging
                        // class.
                        synchronized (FirebaseMessaging.class) {
                            instance = FirebaseMessaging.getInstance(AppContexts.get());
                        }
                        instance.getClass();
                        CompletionHandler handler = new CompletionHandler();
                        
                        // The token work is submitted to the instance's own executor, and this
                        // branch sends no reply itself. The result goes into the DispatchTask that
                        // is attached as a listener on handler.task.
                        AudioTask task = new AudioTask(4, instance, handler);
                        instance.executor.execute(task);
                        
                        TransferFileRequest request = (TransferFileRequest) result;
                        DispatchTask dispatchTask = new DispatchTask(request, 2);
                        handler.task.addListener(dispatchTask);
                        break;
                        
                    case "getInitialNotification":
                        // The activity's current intent is passed each time, and nothing here
                        // clears it, so repeated calls read the same intent.
                        Map<String, Object> notificationData = NotificationUtils.extractNotification(activity, activity.getIntent());
                        ((TransferFileRequest) result).success(notificationData);
                        break;
                        
                    case "clearUser":
                        // Performs the same wipe as a user change in setUser, but no userId is
                        // written afterwards.
                        activity.getSharedPreferences("overlink_push", 0).edit().clear().commit();
                        activity.getSharedPreferences("overlink_e2e", 0).edit().clear().commit();
                        
                        Object service = activity.getSystemService("notification");
                        service.getClass();
                        ((NotificationManager) service).cancelAll();
                        
                        ((TransferFileRequest) result).success(null);
                        break;
                        
                    default:
                        ((TransferFileRequest) result).notImplemented();
                        break;
                }
                break;
                
            case 2: // appLinks
                
                if (call.method.equals("getInitialLink")) {
                    // A stored pendingLink takes precedence over the deep link in the activity's
                    // intent.
                    String pending = activity.pendingLink;
                    String link;
                    
                    if (pending != null) {
                        link = pending;
                    } else {
                        Intent intent = activity.getIntent();
                        link = MainActivity.getDeepLinkUrl(intent);
                    }
                    
                    ((TransferFileRequest) result).success(link);
                    // Cleared only after replying, so the next call falls back to the intent's
                    // link.
                    activity.pendingLink = null;
                } else {
                    ((TransferFileRequest) result).notImplemented();
                }
                break;
                
            case 3: // diagnostics
                
                if (call.method.equals("previousExit")) {
                    ApplicationExitInfo latestExit = null;
                    Context context = activity;
                    context.getClass();
                    
                    // The map always holds model, SDK level and ABI list; javaCrash and
                    // previousProcessExit are added only when found.
                    LinkedHashMap<String, Object> result2 = new LinkedHashMap<>(MapsKt.mapCapacity(3));
                    MapsKt.putAll(result2, new Pair[]{
                        new Pair("model", Build.MODEL),
                        new Pair("androidSdk", Build.VERSION.SDK_INT),
                        new Pair("abis", ArraysKt.asList(Build.SUPPORTED_ABIS))}
                    );
                    
                    // Any exception while reading the crash file or the exit history is swallowed,
                    // and the fields gathered so far are still returned.
                    try {
                        File crashFile = new File(context.getFilesDir(), "last_java_crash.json");
                        // Only a file smaller than 65536 bytes (64 KiB) is read, so an oversized
                        // file is skipped rather than loaded into memory.
                        if (crashFile.exists() && crashFile.length() < 65536L) {
                            try {
                                // Reads the JSON written by CrashLogHandler; the opt getters give
                                // "" or 0 for absent fields. A malformed file skips only
                                // javaCrash.
                                JSONObject crash = new JSONObject(FilesKt.readText(crashFile, Charsets.UTF_8));
                                result2.put("javaCrash", MapsKt.mapOf(
                                    new Pair("version", crash.optString("version")),
                                    new Pair("timeMs", crash.optLong("timeMs")),
                                    new Pair("exception", crash.optString("exception")),
                                    new Pair("frames", crash.optString("frames"))
                                ));
                            } catch (org.json.JSONException malformed) {
                                // A malformed crash file gives no javaCrash; the exit history is still read.
                            }
                        }
                        
                        // Exit reasons need API level 30 or higher; older devices get only the
                        // device fields and any crash record.
                        if (Build.VERSION.SDK_INT >= 30) {
                            Object am = context.getSystemService("activity");
                            am.getClass();
                            Iterable<ApplicationExitInfo> exits = ProcessExits.historicalExits(
                                (ActivityManager) am, 
                                context.getPackageName()
                            );
                            
                            exits.getClass();
                            Iterator<ApplicationExitInfo> iter = exits.iterator();
                            while (iter.hasNext()) {
                                ApplicationExitInfo exit = iter.next();
                                // Only an exit whose process name equals the package name is
                                // taken, and the loop stops at the first one found in iteration
                                // order.
                                boolean isCurrent = Intrinsics.areEqual(exit.getProcessName(), context.getPackageName());
                                if (isCurrent) {
                                    latestExit = exit;
                                    break;
                                }
                            }
                            
                            if (latestExit != null) {
                                result2.put("previousProcessExit", MapsKt.mapOf(
                                    new Pair("reason", latestExit.getReason()),
                                    new Pair("timeMs", latestExit.getTimestamp()),
                                    new Pair("status", latestExit.getStatus()),
                                    new Pair("memoryKb", latestExit.getPss())
                                ));
                            }
                        }
                    } catch (Exception ex) {
                    }
                    
                    ((TransferFileRequest) result).success(result2);
                } else {
                    ((TransferFileRequest) result).notImplemented();
                }
                break;
                
            default:
                
                final Object arguments = call.arguments;
                final String method = call.method;
                
                if (!method.equals("pick") && !method.equals("pickMultiple")) {
                    if (method.equals("release")) {
                        FilePickerHandler handler = activity.filePicker;
                        if (handler != null) {
                            // A non-map argument or a non-list "paths" counts as no paths, and
                            // non-String items are dropped; for example, ["a", 5] becomes ["a"].
                            Map<?, ?> args = arguments instanceof Map ? (Map<?, ?>) arguments : null;
                            Object pathsObj = args != null ? args.get("paths") : null;
                            List<?> pathsList = (pathsObj instanceof List) ? (List<?>) pathsObj : null;
                            
                            Object initialPaths = null;
                            if (pathsList != null) {
                                ArrayList<String> stringPaths = new ArrayList<>();
                                for (Object item : pathsList) {
                                    if (item instanceof String) {
                                        stringPaths.add((String) item);
                                    }
                                }
                                initialPaths = stringPaths;
                            } else {
                                initialPaths = CollectionsKt.emptyList();
                            }
                            
                            TransferFileRequest transferRequest = (TransferFileRequest) result;
                            // The paths and the result go to a TaskRunner on the picker's
                            // single-thread executor, so the reply is left to that task rather
                            // than sent here.
                            TaskRunner task = new TaskRunner(handler, initialPaths, transferRequest, 3);
                            handler.executor.execute(task);
                        }
                    } else {
                        TransferFileRequest transferRequest = (TransferFileRequest) result;
                        transferRequest.notImplemented();
                    }
                } else {
                    FilePickerHandler handler = activity.filePicker;
                    if (handler == null) return;
                    
                    Map<?, ?> args = arguments instanceof Map ? (Map<?, ?>) arguments : null;
                    boolean isPickMultiple = method.equals("pickMultiple");
                    
                    // Only one pick may be open at a time: a second request gets "picker_busy",
                    // and the first result stays pending.
                    if (handler.pendingResult != null) {
                        TransferFileRequest transferRequest = (TransferFileRequest) result;
                        transferRequest.error("picker_busy", "Dosya seçimi zaten açık.", null);
                        return;
                    }
                    
                    // Stored before the intent is built, so a failure below can still be answered
                    // and cleared through completePendingResult.
                    handler.pendingResult = (TransferFileRequest) result;
                    handler.allowMultiple = isPickMultiple;
                    
                    try {
                        // MIME türlerini ve uzantılarını topla
                        LinkedHashSet<String> mimeTypes = new LinkedHashSet<>();
                        
                        // mimeTypes parametresini işle
                        Object mimeTypesObj = args != null ? args.get("mimeTypes") : null;
                        List<?> mimeTypesList = (mimeTypesObj instanceof List) ? (List<?>) mimeTypesObj : null;
                        if (mimeTypesList != null) {
                            ArrayList<String> mimeTypesFiltered = new ArrayList<>();
                            for (Object mime : mimeTypesList) {
                                if (mime instanceof String) {
                                    mimeTypesFiltered.add((String) mime);
                                }
                            }
                            // The LinkedHashSet drops duplicate types and keeps the order in which
                            // they were first seen.
                            mimeTypes.addAll(mimeTypesFiltered);
                        }
                        
                        // extensions parametresini işle
                        Object extensionsObj = args != null ? args.get("extensions") : null;
                        List<?> extensionsList = (extensionsObj instanceof List) ? (List<?>) extensionsObj : null;
                        if (extensionsList != null) {
                            ArrayList<String> extensionsFiltered = new ArrayList<>();
                            for (Object ext : extensionsList) {
                                if (ext instanceof String) {
                                    extensionsFiltered.add((String) ext);
                                }
                            }
                            
                            for (String ext : extensionsFiltered) {
                                android.webkit.MimeTypeMap mimeMap = android.webkit.MimeTypeMap.getSingleton();
                                // Extensions are lowercased with Locale.ROOT before lookup;
                                // extensions the map does not know add nothing.
                                String extLower = ext.toLowerCase(Locale.ROOT);
                                extLower.getClass();
                                String mime = mimeMap.getMimeTypeFromExtension(extLower);
                                if (mime != null) {
                                    mimeTypes.add(mime);
                                }
                            }
                        }
                        
                        // Intent oluştur
                        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        // Follows the method name, so "pick" sends false and "pickMultiple" sends
                        // true.
                        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", isPickMultiple);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        
                        String mimeToUse = "*/*";
                        if (mimeTypes.size() == 1) {
                            Object firstMime = CollectionsKt.first(mimeTypes);
                            mimeToUse = (String) firstMime;
                        }
                        
                        intent.setType(mimeToUse);
                        
                        if (mimeTypes.size() > 1) {
                            String[] mimeArray = mimeTypes.toArray(new String[0]);
                            intent.putExtra("android.intent.extra.MIME_TYPES", mimeArray);
                        }
                        
                        // startActivityForResult delivers the picker's outcome back to the
                        // activity under request code 7184.
                        handler.activity.startActivityForResult(intent, 7184);
                    } catch (Exception ex) {
                        String errorMessage = "Dosya seçici açılamadı. Lütfen tekrar dene.";
                        // Flag 1 only nulls the already-null value; the message is kept, so the
                        // pending result gets "file_unavailable" and is cleared, which allows a
                        // new pick.
                        FilePickerHandler.completePendingResult(handler, null, errorMessage, 1);
                    }
                }
                break;
        }
    }
}
