/*
 * Serializes method calls and reply envelopes to direct ByteBuffers and back, delegating each
 * individual value to the shared ValueCodec. Encoding writes into a growable ByteStream, then
 * copies exactly its size in bytes into a newly allocated direct buffer; decoding sets native byte
 * order first and reads values in a fixed order. A reply envelope starts with a flag byte, 0 for
 * success followed by one value, or 1 for error followed by code, message and details. Leftover
 * bytes or values of the wrong type are treated as corruption.
 */
package io.pigeon.codec;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class StandardMessageCodec implements PigeonCodec {

    public static final StandardMessageCodec INSTANCE;

    static {
        // Makes sure the value codec is initialized before this instance.
        ValueCodec valueCodec = ValueCodec.INSTANCE;
        INSTANCE = new StandardMessageCodec();
    }

    @Override
    public ByteBuffer encodeMethodCall(MethodCall call) {
        final ByteStream stream = new ByteStream();
        ValueCodec.INSTANCE.writeValue(stream, call.method);
        ValueCodec.INSTANCE.writeValue(stream, call.arguments);
        final ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
        buffer.put(stream.bytes(), 0, stream.size());
        return buffer;
    }

    @Override
    public MethodCall decodeMethodCall(ByteBuffer message) {
        // Values are read in the platform's native byte order, so the sender must have written
        // them the same way.
        message.order(ByteOrder.nativeOrder());
        final Object method = ValueCodec.INSTANCE.readValue(message);
        final Object arguments = ValueCodec.INSTANCE.readValue(message);
        // A call counts as valid only when the method value is a String and the two values consume
        // the whole buffer; a single trailing byte is enough to reject it.
        if (!(method instanceof String) || message.hasRemaining()) {
            org.webrtc.Failures.illegalArgument("Method call corrupted");
            return null;
        }
        return new MethodCall(arguments, (String) method);
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        final ByteStream stream = new ByteStream();
        // Flag byte 0 marks a success envelope holding exactly one value.
        stream.write(0);
        ValueCodec.INSTANCE.writeValue(stream, result);
        final ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
        buffer.put(stream.bytes(), 0, stream.size());
        return buffer;
    }

    @Override
    public ByteBuffer encodeError(String code, String message) {
        final ByteStream stream = new ByteStream();
        // Leading flag byte 1 marks an error envelope: code, message and no details.
        stream.write(1);
        ValueCodec.INSTANCE.writeValue(stream, code);
        ValueCodec.INSTANCE.writeValue(stream, message);
        ValueCodec.INSTANCE.writeValue(stream, null);
        final ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
        buffer.put(stream.bytes(), 0, stream.size());
        return buffer;
    }

    @Override
    public ByteBuffer encodeErrorWithDetails(String code, String message, Object details) {
        final ByteStream stream = new ByteStream();
        stream.write(1);
        ValueCodec.INSTANCE.writeValue(stream, code);
        ValueCodec.INSTANCE.writeValue(stream, message);
        // A Throwable is written as its stack trace string rather than as the object itself.
        if (details instanceof Throwable) {
            ValueCodec.INSTANCE.writeValue(stream, Log.getStackTraceString((Throwable) details));
        } else {
            ValueCodec.INSTANCE.writeValue(stream, details);
        }
        final ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
        buffer.put(stream.bytes(), 0, stream.size());
        return buffer;
    }

    @Override
    public Object decodeEnvelope(ByteBuffer envelope) {
        envelope.order(ByteOrder.nativeOrder());
        final byte flag = envelope.get();
        switch (flag) {
            case 0:
                final Object result = ValueCodec.INSTANCE.readValue(envelope);
                // Success requires the single value to consume the buffer; otherwise control falls
                // through to case 1, reading on from just after that value.
                if (!envelope.hasRemaining()) {
                    return result;
                }
                // Trailing bytes after a success value are read as an error envelope.
            case 1:
                final Object code = ValueCodec.INSTANCE.readValue(envelope);
                final Object message = ValueCodec.INSTANCE.readValue(envelope);
                final Object details = ValueCodec.INSTANCE.readValue(envelope);
                // A well-formed error, with a String code, a null or String message and no bytes
                // left, is thrown as CodecException, so the caller receives it as an exception
                // rather than a return value.
                if (code instanceof String && (message == null || message instanceof String) && !envelope.hasRemaining()) {
                    throw new CodecException((String) code, (String) message, details);
                }
                org.webrtc.Failures.illegalArgument("Envelope corrupted");
                return null;
            // Any flag other than 0 or 1 is rejected.
            default:
                org.webrtc.Failures.illegalArgument("Envelope corrupted");
                return null;
        }
    }
}
