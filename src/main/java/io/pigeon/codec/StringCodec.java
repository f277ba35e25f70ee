/*
 * Converts between Strings and raw UTF-8 bytes held in ByteBuffers, with null mapping to null in
 * both directions.
 */
package io.pigeon.codec;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class StringCodec implements MessageCodec {

    public static final Charset UTF8 = Charset.forName("UTF8");
    public static final StringCodec INSTANCE = new StringCodec();

    @Override
    public Object decodeMessage(ByteBuffer message) {
        return decodeString(message);
    }

    @Override
    public ByteBuffer encodeMessage(Object message) {
        return encodeString((String) message);
    }

    public static String decodeString(ByteBuffer message) {
        if (message == null) return null;
        final int length = message.remaining();
        final byte[] bytes;
        final int offset;
        // A heap buffer is decoded straight from its backing array starting at arrayOffset; any
        // other buffer has its remaining bytes copied into a new array first, which advances its
        // position.
        if (message.hasArray()) {
            bytes = message.array();
            offset = message.arrayOffset();
        } else {
            bytes = new byte[length];
            message.get(bytes);
            offset = 0;
        }
        return new String(bytes, offset, length, UTF8);
    }

    public static ByteBuffer encodeString(String string) {
        if (string == null) return null;
        final byte[] bytes = string.getBytes(UTF8);
        final ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        return buffer;
    }
}
