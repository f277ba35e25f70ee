package app.channel;

/**
 * An error for the Dart side: its code, message and details.
 */
public final class MissingInstanceException extends RuntimeException {
    public final String code;
    public final String errorMessage;
    public final String details;

    public MissingInstanceException(String code, String message, String details) {
        super(message);
        this.code = code;
        this.errorMessage = message;
        this.details = details;
    }
}
