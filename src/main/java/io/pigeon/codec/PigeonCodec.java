package io.pigeon.codec;

import java.nio.ByteBuffer;

/**
 * Converts method calls and their result envelopes to and from their binary form.
 */
public interface PigeonCodec {
    ByteBuffer encodeMethodCall(MethodCall call);

    MethodCall decodeMethodCall(ByteBuffer message);

    ByteBuffer encodeSuccessEnvelope(Object result);

    ByteBuffer encodeError(String code, String message);

    ByteBuffer encodeErrorWithDetails(String code, String message, Object details);

    Object decodeEnvelope(ByteBuffer envelope);
}
