/*
 * Copies a content URI into a new random folder under the activity's cache directory and returns
 * the copy's path. The file name comes from the provider's display-name column, then the URI's
 * last path segment, then "file".
 */
package app.support;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Copies picked content into its own folder in the cache, under the name its provider gives.
 */
public final class FileCopier {
    public static String copyToTemp(Activity activity, Uri uri) throws IOException {
        ContentResolver resolver = activity.getContentResolver();
        String name = null;
        // try-with-resources closes the cursor and accepts a null cursor from query, which then
        // leaves name unset.
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        // A fresh UUID folder per copy keeps two picks with the same display name from overwriting
        // each other.
        File folder = new File(activity.getCacheDir(), UUID.randomUUID().toString());
        File file = new File(folder, name == null ? "file" : name);
        // A name with separators or ".." would put the copy outside its folder.
        if (!folder.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
            throw new IllegalArgumentException("Invalid file name: " + name);
        }
        // The folder is created only after a stream opens, so a URI with no stream leaves nothing
        // on disk.
        try (InputStream input = resolver.openInputStream(uri)) {
            if (input == null) {
                throw new FileNotFoundException("No stream for " + uri);
            }
            folder.mkdirs();
            try (OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Reads at most 8192 bytes at a time until -1. A 20000-byte file with full reads
                // takes three: 8192, 8192 and 3616 bytes.
                for (int read; (read = input.read(buffer)) != -1; ) {
                    output.write(buffer, 0, read);
                }
            }
        }
        // Returns the path as built, not the canonical form used in the containment check.
        return file.getPath();
    }
}
