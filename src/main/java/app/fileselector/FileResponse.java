package app.fileselector;

/**
 * A selected file: its copy's path, type, name, size and bytes, and the error of its copy if any.
 */
public final class FileResponse {
    public final String path;
    public final String mimeType;
    public final String name;
    public final long size;
    public final byte[] bytes;
    public final FileSelectorError error;

    public FileResponse(String path, String mimeType, String name, long size, byte[] bytes, FileSelectorError error) {
        this.path = path;
        this.mimeType = mimeType;
        this.name = name;
        this.size = size;
        this.bytes = bytes;
        this.error = error;
    }
}
