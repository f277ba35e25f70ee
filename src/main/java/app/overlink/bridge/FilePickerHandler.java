/*
 * Holds the state of the one document-picker request that may be open at a time, and removes stale
 * transfer folders from the cache. OverlinkCallHandler sets pendingResult when a pick starts;
 * completePendingResult reads and clears it, so at most one reply goes through it per pick.
 * pendingFiles lists paths still in use, and the cleanup skips them. The single-thread executor
 * runs submitted tasks one after another; the call handler submits the release task there.
 */
package app.overlink.bridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import results.TransferFileRequest;

import com.dorlalix.overlink.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Dosya seçicinin bekleyen sonucunu tutar ve eski aktarım dosyalarını
 * önbellekten temizler.
 */
public final class FilePickerHandler {
    /**
     * Non-null while a picker is open; any new pick or pickMultiple is refused with "picker_busy"
     * until this is cleared.
     */
    public TransferFileRequest pendingResult;
    /**
     * Set from the method name when a pick starts: true for "pickMultiple", false for "pick".
     */
    public boolean allowMultiple;
    
    public final Activity activity;
    public final ExecutorService executor;
    public final Handler handler;
    /**
     * Wrapped with synchronizedSet, so each single call such as contains locks the set.
     * LinkedHashSet keeps the insertion order.
     */
    public final Set<String> pendingFiles;
    public final long maxFileBytes;
    public final long maxCacheBytes;
    
    public FilePickerHandler(MainActivity activity) {
        activity.getClass();
        this.activity = activity;
        this.executor = Executors.newSingleThreadExecutor();
        this.handler = new Handler(Looper.getMainLooper());
        this.pendingFiles = Collections.synchronizedSet(new LinkedHashSet<>());
        
        // 67108864 is 64 × 1024 × 1024 bytes (64 MiB); the next value, 2147483648, is 2 GiB.
        this.maxFileBytes = 67108864L;
        this.maxCacheBytes = 2147483648L;
    }
    
    /**
     * Bekleyen sonucu bir kez tamamlar: hata mesajı yoksa değerle başarı, varsa
     * "file_unavailable" hatası döner. `defaults` bit maskesi 1 için değeri,
     * 2 için hata mesajını null yapar.
     */
    public static void completePendingResult(FilePickerHandler picker, Object value, String errorMessage, int defaults) {
        // For example, defaults 1 with a message yields error("file_unavailable", message);
        // defaults 3 turns any arguments into success(null).
        if ((defaults & 1) != 0) {
            value = null;
        }
        if ((defaults & 2) != 0) {
            errorMessage = null;
        }
        TransferFileRequest result = picker.pendingResult;
        if (result == null) {
            return;
        }
        // Cleared before replying, so a repeated call finds null and returns without a second
        // reply.
        picker.pendingResult = null;
        if (errorMessage == null) {
            result.success(value);
            return;
        }
        result.error("file_unavailable", errorMessage, null);
    }
    
    /**
     * A getCanonicalPath failure throws IOException out of this method, which ends the whole scan
     * part-way through.
     */
    public final void cleanOldTransferFiles() throws IOException {
        File rootDir = new File(activity.getCacheDir(), "transfer-files");
        // 86_400_000 ms is 24 hours, so only folders last modified more than a day ago are
        // touched.
        long cutoffTime = System.currentTimeMillis() - 86_400_000L;
        
        File[] directories = rootDir.listFiles();
        File[] safeDirectories = (directories == null) ? new File[0] : directories;
        
        for (int i = 0; i < safeDirectories.length; i++) {
            File dir = safeDirectories[i];
            
            if (dir.isDirectory()) {
                // Only names of exactly 36 characters drawn from lowercase hex digits and hyphens
                // match; every other folder is left in place.
                Pattern uuidPattern = Pattern.compile("[a-f0-9-]{36}");
                uuidPattern.getClass();
                String name = dir.getName();
                name.getClass();
                boolean isUuidDir = uuidPattern.matcher(name).matches();
                
                if (isUuidDir && dir.lastModified() < cutoffTime) {
                    File[] files = dir.listFiles();
                    File[] safeFiles = (files == null) ? new File[0] : files;
                    
                    for (int j = 0; j < safeFiles.length; j++) {
                        File file = safeFiles[j];
                        
                        if (file.isFile()) {
                            // The lookup uses the canonical path, so a file is kept only if
                            // pendingFiles holds that same canonical form.
                            String canonicalPath = file.getCanonicalPath();
                            boolean isPending = this.pendingFiles.contains(canonicalPath);
                            
                            if (!isPending) {
                                file.delete();
                            }
                        }
                    }
                    // File.delete fails on a non-empty directory, so a folder that still holds a
                    // pending file remains for a later run.
                    dir.delete();
                }
            }
        }
    }
}
