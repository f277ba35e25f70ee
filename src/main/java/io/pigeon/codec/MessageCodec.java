package io.pigeon.codec;

import java.nio.ByteBuffer;

/**
 * Converts one message to and from its binary form.
 */
public interface MessageCodec {
    ByteBuffer encodeMessage(Object message);

    Object decodeMessage(ByteBuffer message);
}
