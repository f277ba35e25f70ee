/*
 * Records an uncaught exception as a small JSON file in app-private storage, then passes the same
 * exception to the handler that was installed before it. The file holds the app version, the crash
 * time, the exception class name and up to 60 stack frames joined by newlines. The diagnostics
 * call in OverlinkCallHandler reads this file back. Writing is best effort: any exception while
 * building or writing the file is swallowed, so delegation still happens.
 */
package app.overlink.bridge;

import android.content.Context;

import kotlin.text.Charsets;

import kotlin.io.CloseableKt;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

import kotlin.Unit;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import org.json.JSONObject;

/**
 * Yakalanmamış Java çökmesini last_java_crash.json dosyasına yazar, ardından
 * önceki işleyiciye devreder.
 */
public final class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    
    public final Context context;
    /**
     * May be null; in that case the exception goes no further than this handler once the file is
     * written.
     */
    public final Thread.UncaughtExceptionHandler defaultHandler;
    
    public CrashLogHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
        this.context = context;
        this.defaultHandler = defaultHandler;
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Context context = this.context;

        try {
            String version = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).versionName;
            
            StackTraceElement[] stackTrace = ex.getStackTrace();
            stackTrace.getClass();
            
            Iterable<StackTraceElement> frames;
            // A trace of 60 frames or fewer is used whole; a longer one keeps only the first 60.
            // For example, 75 frames keeps frames 0 to 59 and drops the last 15.
            if (60 >= stackTrace.length) {
                frames = ArraysKt.asList(stackTrace);
            } else {
                frames = Arrays.asList(ArraysKt.copyOfRange(stackTrace, 0, 60));
                frames.getClass();
            }
            
            ArrayList<String> frameStrings = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(frames, 10));
            for (StackTraceElement frame : frames) {
                frameStrings.add(frame.toString());
            }
            // Joined with "\n", with no prefix or suffix and a limit of -1, so the "..."
            // truncation marker is never added.
            String stackTraceStr = CollectionsKt.joinToString(frameStrings, "\n", "", "", -1, "...", null);
            
            File crashFile = new File(context.getFilesDir(), "last_java_crash.json");
            
            String jsonContent = new JSONObject()
                .put("version", version)
                .put("timeMs", System.currentTimeMillis())
                .put("exception", ex.getClass().getName())
                .put("frames", stackTraceStr)
                .toString();
            
            jsonContent.getClass();
            Charset charset = Charsets.UTF_8;
            charset.getClass();
            
            // FileOutputStream truncates an existing file, so each crash replaces the previous
            // record and only the latest one is kept.
            FileOutputStream fos = new FileOutputStream(crashFile);
            try {
                fos.write(jsonContent.getBytes(charset));
                Unit unit = Unit.INSTANCE;
            } catch (Throwable t) {
                // On a write failure the stream is closed with the failure attached, then
                // rethrown; the outer catch drops it.
                CloseableKt.closeFinally(fos, t);
                throw t;
            }
            fos.close();
        } catch (Exception ignored) {
        }
        
        // Runs outside the try, so a failure while logging never stops the previous handler from
        // receiving the crash.
        if (this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(thread, ex);
        }
    }
}
