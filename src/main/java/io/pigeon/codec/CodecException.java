package io.pigeon.codec;

/**
 * An error envelope read back as an exception: its code, message and details.
 */
public final class CodecException extends RuntimeException {
    public final String code;
    public final Object details;

    public CodecException(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
