/*
 * Provides one class whose fixed `kind` and `target` choose what each instance is. The same type
 * can be a flow, a WebView provider factory, a file-selector host, a messenger, a
 * profile-installer callback or a connection callback. Each method casts `target` to the type it
 * needs, so calling a method on an instance built for another role throws `ClassCastException`.
 * For file selection, the companion helpers fill in the picker intent, `launchForResult` registers
 * a listener and starts the activity, and `readSelectedFile` later turns the returned Uri into a
 * `FileResponse`. `showCallNotification` needs an instance whose target is an `Activity`.
 */
package app.bridge

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.profileinstaller.ProfileInstallReceiver
import app.boundary.BoundaryCast
import app.client.ConnectionCallback
import app.client.UptimeClock
import app.collector.CheckedCollector
import app.connection.ConnectionStatus
import app.connection.WallClock
import app.convert.ValueConverter
import app.dart.MessengerImpl
import app.datastore.ForwardingCollector
import app.embedding.ActivityBindingImpl
import app.fileselector.ErrorCode
import app.fileselector.FileResponse
import app.fileselector.FileSelectorError
import app.fileselector.FileSelectorHost
import app.fileselector.FileTypes
import app.fileselector.ResultListener
import app.futures.Failure
import app.futures.FutureBase
import app.holder.ValueSource
import app.imagedecoder.DecodeOptions
import app.imagedecoder.HeaderListener
import app.listener.FailureListener
import app.lookup.CodeTable
import app.messaging.MessageHandler
import app.messaging.Messenger
import app.messaging.Reply
import app.plugin.ActivityBinding
import app.profile.ProfileCallback
import app.provider.ValueProvider
import app.result.ResultCallback
import app.support.FileCopier
import app.support.ValueHolder
import app.transport.ContextFactory
import app.webview.WebViewFactory
import app.work.PendingResult
import com.dorlalix.overlink.MainActivity
import com.dorlalix.overlink.R
import io.flutter.view.NotificationChannels
import java.io.DataInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Collections
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

// Birleştirilmiş köprü sınıfı: [kind] değerine göre [target] farklı bir nesneyi taşır
// ve her arayüz yöntemi bu nesneyi kendi beklediği türe dönüştürerek kullanır.
class AppBridge : Flow<Any?>, ValueProvider, ProfileCallback, WebViewFactory, FileSelectorHost,
    ValueSource, Messenger, ConnectionCallback {

    /**
     * The object this instance stands for, set by the constructors. Nothing checks its type, so
     * every cast below relies on the caller having built the instance for that role.
     */
    @JvmField
    var target: Any? = null

    /**
     * Fixed at construction. Only `get` (3) and `collect` (1) branch on it; the `MainActivity` and
     * suspend-block constructors force 10 and 2.
     */
    @JvmField
    val kind: Int

    companion object {
        /**
         * A nullable, mutable process-wide slot, so readers must handle null.
         */
        @JvmField
        var instance: AppBridge? = null

        /**
         * Serves as both the notification id and the PendingIntent request code. A later call
         * notification therefore replaces the earlier one, and `FLAG_UPDATE_CURRENT` rewrites the
         * same pending intent's extras.
         */
        private const val NOTIFICATION_ID = 47852

        // '0'-'9', '#' ve '*' karakter kodları.
        @JvmStatic
        fun isDtmfKey(keyCode: Int): Boolean =
            keyCode in 48..57 || keyCode == 35 || keyCode == 42

        @JvmStatic
        fun ofCode(code: Int): AppBridge =
            AppBridge(4, ValueConverter.convert(CodeTable.forCode(code)))

        @JvmStatic
        fun setMimeTypes(intent: Intent, fileTypes: FileTypes) {
            val mimeTypes = HashSet<String>()
            mimeTypes.addAll(fileTypes.mimeTypes)

            // Uzantıları bilinen mime türlerine eşle.
            val extensions = fileTypes.extensions
            // With no extensions the `MimeTypeMap` lookup is skipped entirely.
            val extensionTypes: List<String> = if (extensions.isEmpty()) {
                Collections.emptyList()
            } else {
                val singleton = MimeTypeMap.getSingleton()
                val types = HashSet<String>()
                for (extension in extensions) {
                    val mimeType = singleton.getMimeTypeFromExtension(extension)
                    if (mimeType != null) {
                        types.add(mimeType)
                        continue
                    }
                    Log.w("FileSelectorApiImpl", "Extension not supported: $extension")
                }
                ArrayList(types)
            }
            mimeTypes.addAll(extensionTypes)

            // Exactly one type can be the intent type itself; zero or several need the wildcard,
            // and several also go into the extra.
            if (mimeTypes.isEmpty()) {
                intent.setType("""*/*""")
            } else if (mimeTypes.size == 1) {
                intent.setType(mimeTypes.iterator().next())
            } else {
                intent.setType("""*/*""")
                // The array order follows `HashSet` iteration, so it is not tied to input order.
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray<String>())
            }
        }

        @JvmStatic
        fun setInitialUri(intent: Intent, initialUri: String?) {
            // The initial-location extra is added only on API 26 and later. A null value leaves
            // the intent unchanged, and `Uri.parse` does not validate the string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && initialUri != null) {
                intent.putExtra(
                    "android.provider.extra.INITIAL_URI",
                    Uri.parse(initialUri)
                )

            }
        }
    }

    constructor(kind: Int) {
        this.kind = kind
        // Only kinds 6, 24 and 21 get a dedicated target; every other kind gets an `ArrayList`,
        // which `snapshot` relies on.
        this.target = when (kind) {
            // The `true` argument makes this an access-order map, so iteration runs from least
            // recently accessed to most recently accessed.
            6 -> LinkedHashMap<String, Any?>(0, 0.75f, true)
            24 -> {
                val location = Looper.getMainLooper()
                // On API 28 and later the handler posts asynchronous messages, which
                // synchronization barriers on the main looper do not hold back.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    Handler.createAsync(location)
                else Handler(location)
            }
            21 -> HashMap<String, String?>()
            else -> {
                val items = ArrayList<Any?>()
                HashMap<Any?, Any?>()
                HashMap<Any?, Any?>()
                items
            }
        }
    }

    /**
     * Leaves `target` null until it is assigned through the public field, so any method that casts
     * it will fail before then.
     */
    constructor(kind: Int, marker: Boolean) {
        this.kind = kind
    }

    /**
     * Kind 10 with an activity target is what `showCallNotification` expects.
     */
    constructor(activity: MainActivity) {
        this.kind = 10
        this.target = activity
    }

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * Kind 2: `collect` invokes this block with a `CheckedCollector`.
     */
    constructor(block: suspend (CheckedCollector) -> Unit) {
        this.kind = 2
        this.target = block
    }

    override fun getSupportedFeatures(): Array<String> =
        (target as WebViewProviderFactoryBoundaryInterface).getSupportedFeatures()

    /**
     * A status code of 0 asks the client for its remote service using its own scopes. Any other
     * code goes to the failure listener, and is silently dropped when no listener holder exists.
     */
    override fun onConnectionResult(result: ConnectionStatus) {
        val isSuccess = result.statusCode == 0
        val client = target as com.google.android.gms.common.internal.ServiceClient
        if (isSuccess) {
            client.getRemoteService(null, client.scopes)
            return
        }
        val listenerHolder = client.failureListener
        if (listenerHolder != null) {
            (listenerHolder.listener as FailureListener).onFailed(result)
        }
    }

    /**
     * The two-argument form forwards with a null reply.
     */
    override fun send(channel: String, message: ByteBuffer?) {
        (target as MessengerImpl).send(channel, message, null)
    }

    override fun send(channel: String, message: ByteBuffer?, reply: Reply?) {
        (target as MessengerImpl).send(channel, message, reply)
    }

    override fun onProfileIsCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Turns the installer code into a log label. Codes without a name, such as 9, log an empty
     * message.
     */
    override fun onResult(code: Int, data: Any?) {
        val message = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Only codes 6, 7 and 8 are logged as errors, with `data` cast to `Throwable?`; any other
        // non-null type there throws. The receiver gets the code in every case after logging.
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message)
        } else {
            Log.e("ProfileInstaller", message, data as Throwable?)
        }
        (target as ProfileInstallReceiver).setResultCode(code)
    }

    override fun setMessageHandler(channel: String, handler: MessageHandler?) {
        (target as MessengerImpl).setMessageHandler(channel, handler)
    }

    /**
     * Kind 3 expects `target` to be another `AppBridge` holding a `Context`, and it builds a new
     * `ContextFactory` on every call.
     */
    override fun get(): Any? = when (kind) {
        3 -> {
            val context = (target as AppBridge).target as Context
            ContextFactory(context, WallClock(20), UptimeClock(19), 22)
        }
        else -> target
    }

    /**
     * The factory's raw statics object is wrapped via `BoundaryCast` into the boundary interface
     * before it is returned.
     */
    override fun getStatics(): StaticsBoundaryInterface =
        BoundaryCast.cast(
            StaticsBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).getStatics()
        ) as StaticsBoundaryInterface

    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface =
        BoundaryCast.cast(
            WebkitToCompatConverterBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).getWebkitToCompatConverter()
        ) as WebkitToCompatConverterBoundaryInterface

    /**
     * The header listener receives this bridge. Only `IOException` is caught and turned into null;
     * other decode failures propagate to the caller.
     */
    fun decodeImage(data: ByteBuffer, sizeDiversifier: DecodeOptions?): Bitmap? {
        val source = ImageDecoder.createSource(data)
        return try {
            ImageDecoder.decodeBitmap(source, HeaderListener(this))
        } catch (e: IOException) {
            Log.e("FlutterImageDecoderImplDefault", "Failed to decode image", e)
            null
        }
    }

    /**
     * Copies the list while holding the list's own monitor, so callers can iterate the result
     * without locking. An empty list returns the shared immutable empty list instead of a copy.
     */
    fun snapshot(): List<Any?> {
        @Suppress("UNCHECKED_CAST")
        val items = target as ArrayList<Any?>
        if (items.isEmpty()) return Collections.emptyList()
        synchronized(items) {
            return ArrayList(items)
        }
    }

    fun completeWithError(error: Exception) {
        val future = target as PendingResult
        val failure = Failure(error)
        // The compare-and-set from null succeeds only if nothing has completed the future yet.
        // Otherwise the error is discarded and `complete` is not called again.
        if (FutureBase.helper.casValue(future, null, failure)) {
            FutureBase.complete(future)
        }
    }

    fun setPaymentEnabled(enabled: Boolean) {
        (target as WebSettingsBoundaryInterface).setPaymentRequestEnabled(enabled)
    }

    override fun read(): Any? = (target as ValueHolder).value

    fun setWebauthnSupport(support: Int) {
        (target as WebSettingsBoundaryInterface).setWebauthnSupport(support)
    }

    /**
     * Kind 1 forwards emissions through a `ForwardingCollector`. Other kinds wrap the collector
     * with the caller's coroutine context, and `release` runs in `finally`, so it also runs on
     * exceptions and cancellation.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            1 -> (target as Flow<Any?>).collect(ForwardingCollector(collector, 1))
            else -> {
                val safeCollector = CheckedCollector(collector, coroutineContext)
                try {
                    @Suppress("UNCHECKED_CAST")
                    (target as suspend (CheckedCollector) -> Unit).invoke(safeCollector)
                } finally {
                    safeCollector.release()
                }
            }
        }
    }

    /**
     * Returns false without posting when `callId` is empty, or when `POST_NOTIFICATIONS` is not
     * granted on API 33 and later. True means `notify` was called.
     */
    fun showCallNotification(callId: String, callerName: String): Boolean {
        val context = target as Activity
        if (callId.isNotEmpty()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                context.checkSelfPermission(
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE)
                        as NotificationManager
                    // Creating a channel that already exists does not replace it, so this is
                    // repeated on every call.
                    manager.createNotificationChannel(NotificationChannels.callChannel())
                }
                val intent = Intent(context, MainActivity::class.java)
                // `CLEAR_TOP` together with `SINGLE_TOP` reuses a running `MainActivity`, which
                // then receives the call id as a new intent rather than as a fresh instance.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.putExtra("overlink_call_id", callId)
                val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                        // Android 12 and later require an explicit mutability flag on a
                        // PendingIntent.
                        PendingIntent.FLAG_IMMUTABLE
                val pending = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, flags)
                val builder =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        NotificationChannels.callBuilder(context)
                    else
                        @Suppress("DEPRECATION") Notification.Builder(context)
                builder
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Gelen ZEPHYR aramas\u0131")
                    .setContentText(callerName + " ar\u0131yor. Yan\u0131tlamak i\u00e7in dokun.")
                    .setCategory(Notification.CATEGORY_CALL)
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setContentIntent(pending)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                // The alert level comes from the channel on API 26 and later, and from the
                // builder's priority on older releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    NotificationChannels.useCallChannel(builder)
                else @Suppress("DEPRECATION") builder.setPriority(Notification.PRIORITY_HIGH)
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE)
                        as NotificationManager
                notificationManager.notify(NOTIFICATION_ID, builder.build())
                return true
            }
        }
        return false
    }

    @Throws(Exception::class)
    fun launchForResult(intent: Intent, requestCode: Int, callback: ResultCallback) {
        val binding = target as ActivityBinding?
        if (binding == null) {
            throw Exception("No activity is available.")
        }
        val listener = ResultListener(this, requestCode, callback)
        (binding as ActivityBindingImpl).resultListeners.add(listener)
        (target as ActivityBindingImpl).activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Reads display name and size from the provider, loads exactly that many bytes, then copies
     * the file to a temporary path. A missing size, missing stream, read failure, or copy failure
     * with `IOException` or `SecurityException` returns null. An `IllegalArgumentException` still
     * yields a response carrying the error.
     */
    fun readSelectedFile(uri: Uri): FileResponse? {
        val binding = target as ActivityBinding?
        if (binding == null) {
            Log.d("FileSelectorApiImpl", "Activity is not available.")
            return null
        }
        val activity = (binding as ActivityBindingImpl).activity

        val contentResolver = activity.contentResolver

        var fileSize: Int? = null
        var displayName: String? = null
        contentResolver.query(uri, null, null, null, null, null).use { cursor ->
            if (cursor != null && cursor.moveToFirst()) {
                val displayNameIndex =
                    cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                displayName =
                    if (displayNameIndex < 0) null
                    else cursor.getString(displayNameIndex)

                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                // The size comes from `getInt`, so the byte array is sized from that value. For
                // example, a size of 1024 allocates 1024 bytes.
                fileSize = if (sizeIndex < 0 || cursor.isNull(sizeIndex)) null else cursor.getInt(sizeIndex)
            }
        }
        // Without a reported size the whole call returns null, even if the content could be
        // opened.
        val size = fileSize ?: return null
        val bytes = ByteArray(size)

        try {
            contentResolver.openInputStream(uri).use { inputStream ->
                if (inputStream == null) {
                    Log.w("FileSelectorApiImpl", "The content provider returned no stream for the selected file.")
                    return null
                }
                val dis = DataInputStream(inputStream)
                // `readFully` throws `EOFException`, an `IOException`, when the stream is shorter
                // than the reported size, so the call returns null. Bytes beyond the reported size
                // are never read.
                dis.readFully(bytes)
            }
        } catch (e: IOException) {
            Log.w("FileSelectorApiImpl", e.message ?: "")
            return null
        }

        // Dosya sağlayıcıdan kopyalanan geçici dosyanın yolu; hata durumunda özel bir işaret döner.
        var error: FileSelectorError? = null
        val path = try {
            FileCopier.copyToTemp(activity, uri)
        } catch (e: IOException) {
            null
        } catch (e: SecurityException) {
            null
        } catch (e: IllegalArgumentException) {
            error = FileSelectorError(ErrorCode.ILLEGAL_ARGUMENT_EXCEPTION, e.message ?: "")
            "FILE_SELECTOR_EXCEPTION"
        }
        // Null here means the copy failed with an I/O or security error. The marker path from the
        // other branch passes through.
        if (path == null) return null

        // The provider may report no type, so the response's mime type can be null.
        val mimeType = contentResolver.getType(uri)
        return FileResponse(
            path, mimeType, displayName, size.toLong(), bytes, error
        )
    }
}
