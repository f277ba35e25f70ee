package app.fileselector;

import java.util.List;

/**
 * The file kinds a pick accepts: MIME types and file extensions.
 */
public final class FileTypes {
    public final List<String> mimeTypes;
    public final List<String> extensions;

    public FileTypes(List<String> mimeTypes, List<String> extensions) {
        this.mimeTypes = mimeTypes;
        this.extensions = extensions;
    }
}
