package app.channel;

import app.overlink.bridge.FilePickerHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Answers the waiting pick on the main thread with the copied files: the list, or the single
 * file when only one was asked for.
 */
public final class ResultPoster implements Runnable {
    public final FilePickerHandler handler;
    public final ArrayList<File> createdFiles;
    public final boolean copyFullSelection;
    public final ArrayList<Map<String, Object>> files;

    public ResultPoster(FilePickerHandler handler, ArrayList<File> createdFiles, boolean copyFullSelection,
            ArrayList<Map<String, Object>> files) {
        this.handler = handler;
        this.createdFiles = createdFiles;
        this.copyFullSelection = copyFullSelection;
        this.files = files;
    }

    @Override
    public void run() {
        if (handler.pendingResult == null) {
            // The pick ended while copying, so nobody will release these copies.
            for (File file : createdFiles) {
                try {
                    handler.pendingFiles.remove(file.getCanonicalPath());
                } catch (IOException ignored) {
                }
                file.delete();
                File parent = file.getParentFile();
                if (parent != null) parent.delete();
            }
            return;
        }
        FilePickerHandler.completePendingResult(handler, copyFullSelection ? files : files.get(0), null, 0);
    }
}
