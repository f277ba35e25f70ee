/*
 * Wires named platform channels between the Dart side and this activity, and routes intents and
 * activity results to them. configureFlutterEngine creates the channels and their handlers.
 * handleIntent is called from engine setup and from onNewIntent, and sends at most one link, one
 * opened-notification message and one call-opened message per intent. onActivityResult dispatches
 * by request code to the update state or the file picker built during engine setup, and onDestroy
 * tears both down. onCreate installs a crash handler once per process, and onStart and onStop keep
 * a static foreground flag current.
 */
package com.dorlalix.overlink;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import app.bridge.AppBridge;
import app.channel.ChannelHandler;
import app.dart.MessengerImpl;
import app.overlink.bridge.AppUpdateHolder;
import app.overlink.bridge.CrashLogHandler;
import app.overlink.bridge.FilePickerHandler;
import app.overlink.bridge.OverlinkCallHandler;
import app.overlink.bridge.SharedState;

import bridge.MethodChannelHolder;

import io.pigeon.codec.MethodChannel;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;

import n2.ListenerRegistry;

import notifications.NotificationUtils;

import r4.FlutterActivity;

import app.dispatch.TransferTask;
import app.dispatch.DispatchContext;

import kotlin.jvm.internal.Intrinsics;

import update.UpdateManager;

/**
 * Main activity: forwards deep links, opened notifications and incoming call
 * intents to their channels, and routes update and file picker results.
 */
public final class MainActivity extends FlutterActivity {
  public static final int DEFAULT_CODE = 0;

  /**
   * Update state built in configureFlutterEngine; it is null before that and after onDestroy, so
   * update request codes are only consumed while it exists.
   */
  public DispatchContext updatePrompt;

  /**
   * Holds the pending picker result and the executor; like updatePrompt, it is only set between
   * engine setup and onDestroy.
   */
  public FilePickerHandler filePicker;

  public MethodChannel incomingCallChannel;

  public boolean linkHandled;

  // Deep links are sent here once the Dart side is listening
  public MethodChannel linkChannel;

  // Last deep link that arrived before the link channel was set up
  public String pendingLink;

  public static String getDeepLinkUrl(Intent paramIntent) {
    // A null intent or any other action yields null without looking at the data.
    if (Intrinsics.areEqual(paramIntent != null ? paramIntent.getAction() : null,
            "android.intent.action.VIEW")) {
      Uri localUri = paramIntent.getData();
      if (localUri != null) {
        String rawScheme = localUri.getScheme();
        String scheme;
        if (rawScheme != null) {
          scheme = rawScheme.toLowerCase(Locale.ROOT);
          scheme.getClass();
        } else {
          scheme = null;
        }
        String host = localUri.getHost();
        if (host != null) {
          host = host.toLowerCase(Locale.ROOT);
          host.getClass();
        } else {
          host = null;
        }
        String path = localUri.getPath();
        // A missing path becomes empty, so the https branch rejects it instead of failing on
        // startsWith.
        if (path == null) {
          path = "";
        }
        // The custom scheme accepts any path under the two hosts. The https form needs the fixed
        // host plus a trailing slash after the segment: "/join/x" passes, while "/join" and "/u"
        // do not.
        if ((Intrinsics.areEqual(scheme, "overlink") && (Intrinsics.areEqual(host, "join")
                || Intrinsics.areEqual(host, "user")))
                || (Intrinsics.areEqual(scheme, "https")
                && Intrinsics.areEqual(host, "overlink.dorlalix.com.tr")
                && (path.startsWith("/join/") || path.startsWith("/u/")))) {
          return localUri.toString();
        }
      }
    }
    return null;
  }


  /**
   * The engine hook: sets up every channel with its handler. The launch intent goes through
   * handleIntent once the incoming-call channel exists and before the others do, so an early link
   * waits in pendingLink and an opened notification for getInitialNotification.
   */
  @Override
  public final void configureFlutterEngine(MessengerImpl messenger) {
    AppBridge callNotifications = new AppBridge(this);
    this.incomingCallChannel = new MethodChannel(messenger, "overlink/incoming_call");
    // Missing arguments are replaced by empty strings before the notification is shown, and any
    // other method name gets notImplemented.
    this.incomingCallChannel.setMethodCallHandler((call, result) -> {
      if (call.method.equals("showCallNotification")) {
        String callId = (String) call.argument("callId");
        String callerName = (String) call.argument("callerName");
        result.success(callNotifications.showCallNotification(callId != null ? callId : "",
            callerName != null ? callerName : ""));
      } else {
        result.notImplemented();
      }
    });
    // At this point linkChannel is still null on first setup, so a launch link is stored in
    // pendingLink rather than sent.
    handleIntent(getIntent());

    this.linkChannel = new MethodChannel(messenger, "overlink/links");
    this.linkChannel.setMethodCallHandler(new OverlinkCallHandler(this, 2));
    NotificationUtils.channel = new MethodChannel(messenger, "overlink/notifications");
    NotificationUtils.channel.setMethodCallHandler(new OverlinkCallHandler(this, 1));
    new MethodChannel(messenger, "overlink/downloads").setMethodCallHandler(new OverlinkCallHandler(this, 0));
    new MethodChannel(messenger, "overlink/diagnostics").setMethodCallHandler(new OverlinkCallHandler(this, 3));
    this.filePicker = new FilePickerHandler(this);
    new MethodChannel(messenger, "overlink/file_picker").setMethodCallHandler(new OverlinkCallHandler(this, 4));
    MethodChannelHolder.channel = new MethodChannel(messenger, "overlink/voice");
    MethodChannelHolder.channel.setMethodCallHandler(new ChannelHandler(7, getApplicationContext()));
    MethodChannel updateChannel = new MethodChannel(messenger, "overlink/update");
    UpdateManager updateManager = new UpdateManager(getApplicationContext());
    DispatchContext updateContext = new DispatchContext(this, getSharedPreferences("overlink_update", 0),
        updateManager, updateChannel);
    // The holder and the context refer to each other. The holder must be stored on the context
    // before onDestroy reads it back, or unregistering throws.
    AppUpdateHolder holder = new AppUpdateHolder(updateContext);
    updateContext.holder = holder;
    updateManager.registerListener(holder);
    this.updatePrompt = updateContext;
    updateChannel.setMethodCallHandler(new ChannelHandler(8, updateContext));
  }


  /**
   * The three checks are independent, so one intent can produce a link, a notification message and
   * a call message together.
   */
  public final void handleIntent(Intent paramIntent) {
    if (paramIntent != null) {
      String url = getDeepLinkUrl(paramIntent);
      if (url != null) {
        if (this.linkChannel != null) {
          this.linkChannel.invokeMethod("link", url, null);
        } else {
          this.pendingLink = url;
        }
      }
      LinkedHashMap notificationData = NotificationUtils.extractNotification(this, paramIntent);
      if (notificationData != null) {
        MethodChannel notificationChannel = NotificationUtils.channel;
        if (notificationChannel != null) {
          notificationChannel.invokeMethod("notificationOpened", notificationData, null);
        }
      }
      String callId = paramIntent.getStringExtra("overlink_call_id");
      // An empty call id is ignored the same way as a missing one.
      if (callId != null && callId.length() != 0) {
        MethodChannel callChannel = this.incomingCallChannel;
        if (callChannel != null) {
          callChannel.invokeMethod("incomingCallOpened", callId, null);
        }
        // The extra is removed after dispatch, so handling the same intent again does not report
        // the call a second time.
        paramIntent.removeExtra("overlink_call_id");
      }
    }
  }


  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent paramIntent) {
    DispatchContext prompt = this.updatePrompt;
    if (prompt != null) {
      // Request code 47862 is swallowed with no action. For 47861, any result other than OK
      // records the current time in milliseconds under dismissedAt.
      if (requestCode == 47862) {
        return;
      } else if (requestCode == 47861) {
        if (resultCode != RESULT_OK) {
          ((SharedPreferences) prompt.prefs).edit().putLong("dismissedAt", System.currentTimeMillis()).apply();
        }
        return;
      }
    }
    FilePickerHandler filePicker = this.filePicker;
    if (filePicker != null) {
      // If no result is pending, an OK picker return is dropped, but the code is still consumed
      // and never reaches super.
      if (requestCode == 7184) {
        if (resultCode == RESULT_OK && paramIntent != null) {
          if (filePicker.pendingResult != null) {
            ClipData clipData = paramIntent.getClipData();
            // The limit counts clip items only, before deduplication and before the single data
            // URI is added. So 20 clip items plus a distinct data URI give 21 URIs.
            if ((clipData != null ? clipData.getItemCount() : 0) > 20) {
              FilePickerHandler.completePendingResult(filePicker, null,
                      "Tek seferde en fazla 20 dosya seçebilirsin.", 1);
            } else {
              // The linked set keeps selection order and drops duplicates. If getData repeats the
              // first clip URI, two clip items still yield two entries.
              LinkedHashSet uris = new LinkedHashSet<>();
              ClipData clipData2 = paramIntent.getClipData();
              if (clipData2 != null) {
                int itemCount = clipData2.getItemCount();
                for (int index = 0; index < itemCount; ++index) {
                  uris.add(clipData2.getItemAt(index).getUri());
                }
              }
              Uri data = paramIntent.getData();
              if (data != null) {
                uris.add(data);
              }
              if (uris.isEmpty()) {
                FilePickerHandler.completePendingResult(filePicker, null,
                    "Dosya sağlayıcısı seçilen dosyaları döndürmedi.", 1);
              } else {
                boolean allowMultiple = filePicker.allowMultiple;

                // Copying is handed to the picker's executor along with the multi-select flag
                // captured now.
                filePicker.
                    executor.execute(new TransferTask(
                        uris, filePicker, allowMultiple));
              }
            }
          }
        } else {
          // A cancelled pick or a null intent completes the pending result with code 3 and no
          // message.
          FilePickerHandler.completePendingResult(filePicker, null, null, 3);
        }
        return;
      }
    }
    // Only request codes not handled above reach the base activity.
    super.onActivityResult(requestCode, resultCode, paramIntent);
  }


  @Override
  public final void onCreate(Bundle paramBundle) {
    // Install the global crash handler once, before the base activity starts
    SharedState sharedState = SharedState.INSTANCE;
    Context appContext = getApplicationContext();
    appContext.getClass();

    synchronized (sharedState) {
      // The static flag keeps the handler from being wrapped again when the activity is recreated
      // in the same process. The previous default handler is passed along to CrashLogHandler.
      if (!SharedState.enabled) {
        SharedState.enabled = true;
        Context appContext2 = appContext.getApplicationContext();
        Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(appContext2, previousHandler));
      }
    }

    // Installing before the base onCreate means failures during base setup already reach the crash
    // handler.
    super.onCreate(paramBundle);
  }


  @Override
  public final void onDestroy() {
    DispatchContext updatePrompt = this.updatePrompt;
    if (updatePrompt != null) {
      UpdateManager appUpdateManager = (UpdateManager) updatePrompt.updateManager;
      AppUpdateHolder holder = (AppUpdateHolder) updatePrompt.holder;
      // The manager lock is taken before the registry lock. A null holder raises the exception
      // instead of removing nothing.
      synchronized (appUpdateManager) {
        ListenerRegistry registry = appUpdateManager.registry;
        synchronized (registry) {
          registry.logger.info("unregisterListener");
          if (holder == null) {
            throw new NullPointerException("Unregistered Play Core listener should not be null.");
          } else {
            registry.listeners.remove(holder);
            registry.updateListening();
          }
        }
      }
      ((MethodChannel) updatePrompt.channel).setMethodCallHandler(null);
    }
    this.updatePrompt = null;

    if (this.linkChannel != null) {
      // Handlers are cleared so Dart calls on these channels no longer reach this destroyed
      // activity. The static notification channel is also nulled, so handleIntent skips
      // notification messages until setup runs again.
      this.linkChannel.setMethodCallHandler(null);
    }
    this.linkChannel = null;

    if (NotificationUtils.channel != null) {
      NotificationUtils.channel.setMethodCallHandler(null);
    }
    NotificationUtils.channel = null;
    FilePickerHandler filePicker = this.filePicker;
    if (filePicker != null) {
      // Any result still waiting is completed with an interruption message and code 1 before the
      // executor is shut down.
      FilePickerHandler.completePendingResult(filePicker, null, "Dosya seçimi kesildi. Lütfen tekrar dene.",
          1);
      filePicker.executor.shutdown();
    }
    this.filePicker = null;
    super.onDestroy();
  }


  @Override
  public final void onNewIntent(Intent paramIntent) {
    paramIntent.getClass();
    super.onNewIntent(paramIntent);

    // setIntent makes later getIntent calls return this newest intent.
    setIntent(paramIntent);
    handleIntent(paramIntent);
  }


  @Override
  public final void onStart() {
    super.onStart();
    // The flag is raised after the base start and lowered before the base stop, so it is only true
    // between those two calls.
    NotificationUtils.foreground = true;
  }


  @Override
  public final void onStop() {
    NotificationUtils.foreground = false;
    super.onStop();
  }
}
