/*
 * Runs one of two jobs, chosen by the constructor through kind, reusing payload, state and flag
 * with different meanings in each. Kind 0 checks that the calling uid matches the app, marks
 * notification setup as initialized, turns notification delegation on or off, and always completes
 * the resolver. Any other kind copies picked document URIs into fresh cache subdirectories under a
 * shared byte budget. It then posts the result maps to the picker handler's thread. On any failure
 * it deletes every file this run created, drops them from pendingFiles and posts the error
 * instead.
 */
package app.dispatch;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.provider.OpenableColumns;
import android.util.Log;

import app.channel.ResultPoster;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import app.overlink.bridge.FilePickerHandler;
import tasks.CompletionHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class TransferTask implements Runnable {
    /**
     * run switches on this value: 0 selects notification setup, and every other value selects the
     * file copy.
     */
    public final int kind;
    public final Object payload;
    public final Object state;
    public final boolean flag;

    // Copies the selected document URIs into the app cache.
    public TransferTask(LinkedHashSet<Uri> uris, FilePickerHandler handler, boolean copyFullSelection) {
        this.kind = 1;
        this.payload = uris;
        this.state = handler;
        this.flag = copyFullSelection;
    }

    // Configures the notification delegate and completes the handler when done.
    public TransferTask(Context context, boolean enabled, CompletionHandler resolver) {
        this.kind = 0;
        this.payload = context;
        this.flag = enabled;
        this.state = resolver;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                Context context = (Context) payload;
                boolean enabled = flag;
                CompletionHandler resolver = (CompletionHandler) state;
                try {
                    // Outside a binder transaction this returns the process's own uid, so the
                    // check passes when run locally.
                    int uid = Binder.getCallingUid();
                    if (uid != context.getApplicationInfo().uid) {
                        Log.e("FirebaseMessaging",
                                "error configuring notification delegate for package " + context.getPackageName());
                    } else {
                        // The initialized flag is written only when the uid matches, before the
                        // delegate changes.
                        PrefsHelper.prefs(context).edit()
                                .putBoolean("proxy_notification_initialized", true)
                                .apply();
                        NotificationManager nm = context.getSystemService(NotificationManager.class);
                        if (enabled) {
                            androidx.lifecycle.NotificationDelegates.delegateToPlayServices(nm);
                        } else if ("com.google.android.gms".equals(nm.getNotificationDelegate())) {
                            androidx.lifecycle.NotificationDelegates.clearDelegate(nm);
                        }
                    }
                } finally {
                    // setResult runs even if getSystemService or a delegate call throws; that
                    // exception still propagates after the handler completes.
                    resolver.setResult(null);
                }
                return;
            }
            default: {
                LinkedHashSet<Uri> uris = (LinkedHashSet<Uri>) payload;
                FilePickerHandler handler = (FilePickerHandler) state;
                boolean copyFullSelection = flag;
                ArrayList<Map<String, Object>> files = new ArrayList<>();
                ArrayList<File> createdFiles = new ArrayList<>();
                try {
                    // The count is checked before old files are cleaned or anything is copied, so
                    // 21 URIs fail with createdFiles still empty and nothing to delete.
                    if (uris.size() > 20) {
                        throw new IOException("Tek seferde en fazla 20 dosya seçebilirsin.");
                    }
                    handler.cleanOldTransferFiles();
                    ContentResolver resolver = handler.activity.getContentResolver();
                    // The batch budget starts at maxCacheBytes and shrinks by each file's copied
                    // size.
                    long remaining = handler.maxCacheBytes;
                    // When copyFullSelection is false, only the first URI in the set's insertion
                    // order is copied.
                    List<Uri> selected = copyFullSelection
                            ? CollectionsKt.toList(uris)
                            : CollectionsKt.take(uris, 1);
                    for (Uri uri : selected) {
                        String displayName = null;
                        Long declaredSize = null;
                        // query may return null, which is handled below; try-with-resources closes
                        // a non-null cursor.
                        try (Cursor cursor = resolver.query(
                                uri, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE},
                                null, null, null)
                        ) {
                            if (cursor != null) {
                                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                if (cursor.moveToFirst()) {
                                    if (nameIndex >= 0 && !cursor.isNull(nameIndex)) {
                                        displayName = cursor.getString(nameIndex);
                                    }
                                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                                    if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                                        long declared = cursor.getLong(sizeIndex);
                                        // A negative size is treated as unknown, leaving only the
                                        // streaming limit to enforce size.
                                        if (declared >= 0L) declaredSize = declared;
                                    }
                                }
                            }
                        } catch (RuntimeException ignored) {
                            // Metadata is optional; the copy below still enforces the size limit.
                        }
                        // The cache's usable space, minus a maxFileBytes reserve, is clamped at
                        // zero. With 5,000 usable, maxFileBytes 1,000, maxCacheBytes 10,000 and
                        // remaining 3,000, copyLimit is min(3,000, min(4,000, 10,000)) = 3,000.
                        long free = handler.activity.getCacheDir().getUsableSpace() - handler.maxFileBytes;
                        if (free < 0L) free = 0L;
                        long copyLimit = Math.min(remaining, Math.min(free, handler.maxCacheBytes));
                        // A known declared size that exceeds the limit fails before any bytes are
                        // read; otherwise the copy loop enforces the limit.
                        if (copyLimit <= 0L || (declaredSize != null && declaredSize > copyLimit)) {
                            throw new IOException("Dosyalar için yeterli alan yok veya toplam 2 GB sınırı aşıldı.");
                        }
                        String name = "dosya";
                        if (displayName != null) {
                            // Backslashes become slashes so only the last path segment survives:
                            // "a\b/c.txt" becomes "c.txt". Control and reserved characters then
                            // become "_", and trailing dots and spaces are removed, so "report. "
                            // becomes "report".
                            String sanitized = displayName.replace('\\', '/');
                            int separator = sanitized.lastIndexOf('/');
                            sanitized = sanitized.substring(separator + 1)
                                    .replaceAll("[\\x00-\\x1f<>:\"/\\\\|?*]", "_")
                                    .replaceAll("[. ]+$", "");
                            // A name that sanitizes to empty keeps the default, and longer names
                            // are cut to 180 characters.
                            if (!sanitized.isEmpty()) {
                                name = sanitized.length() > 180 ? sanitized.substring(0, 180) : sanitized;
                            }
                        }
                        // Each file gets its own random directory, so two picks with the same
                        // display name never collide.
                        File directory = new File(
                                handler.activity.getCacheDir(), "transfer-files/" + UUID.randomUUID());
                        // mkdirs returns false when the directory was not created, which aborts
                        // the batch.
                        if (!directory.mkdirs()) throw new IllegalStateException("Check failed.");
                        File target = new File(directory, name);
                        // The target is recorded before the stream opens, so the failure path also
                        // deletes a partial or empty copy.
                        createdFiles.add(target);
                        InputStream stream = resolver.openInputStream(uri);
                        if (stream == null) throw new IOException("Dosya sağlayıcısı dosyayı açamadı.");
                        long copied = 0L;
                        try (InputStream input = stream;
                             FileOutputStream output = new FileOutputStream(target)) {
                            byte[] buffer = new byte[8192];
                            int read;
                            while ((read = input.read(buffer)) != -1) {
                                // Checking before writing keeps copied at or below copyLimit. With
                                // a limit of 10,000 and 8,192 already copied, a second full read
                                // of 8,192 exceeds the remaining 1,808 and throws.
                                if (read > copyLimit - copied) {
                                    throw new IOException("Dosya boyutu en fazla 2 GB olabilir.");
                                }
                                output.write(buffer, 0, read);
                                copied += read;
                            }
                            output.flush();
                            // A zero-byte result fails the whole batch.
                            if (copied == 0L) throw new IOException("Boş dosya gönderilemez.");
                        }
                        // pendingFiles holds canonical paths, and the cleanup loop removes the
                        // same canonical form.
                        String canonicalPath = target.getCanonicalPath();
                        handler.pendingFiles.add(canonicalPath);
                        // Each result map holds the non-canonical path, the sanitized name and the
                        // copied byte count.
                        Pair[] entries = new Pair[3];
                        entries[0] = new Pair("path", target.getPath());
                        entries[1] = new Pair("name", name);
                        entries[2] = new Pair("size", copied);
                        files.add(MapsKt.mapOf(entries));
                        remaining -= copied;
                    }
                    // Results are delivered on the thread of handler.handler, only after every
                    // selected file copied successfully.
                    handler.handler.post(new ResultPoster(handler, createdFiles, copyFullSelection, files));
                } catch (Exception error) {
                    // Remove partial copies before reporting the failure.
                    for (File file : createdFiles) {
                        // Files copied successfully earlier in this batch are also removed, so a
                        // batch either fully succeeds or leaves none of its files behind.
                        String canonicalPath;
                        try {
                            canonicalPath = file.getCanonicalPath();
                        } catch (IOException pathError) {
                            // The IOException leaves run unchanged, which ends this loop and skips
                            // the error post below.
                            throw rethrow(pathError);
                        }
                        handler.pendingFiles.remove(canonicalPath);
                        file.delete();
                        File parent = file.getParentFile();
                        // File.delete removes only an empty directory, so this succeeds once the
                        // file inside is gone.
                        if (parent != null) parent.delete();
                    }
                    // The error is posted to the handler's thread only after cleanup finishes.
                    handler.handler.post(new androidx.lifecycle.MainThreadStep(9, handler, error));
                }
                return;
            }
        }
    }

    // Rethrows a checked exception unchanged from a method that cannot declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter is erased, so the checked exception is thrown as is, and
        // the return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
