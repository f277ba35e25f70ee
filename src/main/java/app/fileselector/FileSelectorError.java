/*
 * Pairs an ErrorCode with its message; FileResponse holds one for a copy that failed.
 */
package app.fileselector;

public final class FileSelectorError {
    public final ErrorCode code;
    public final String message;

    public FileSelectorError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }
}
