package com.dorlalix.overlink;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.dart.MessengerImpl;

import io.pigeon.codec.MethodCall;
import io.pigeon.codec.StandardMessageCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Plays the Dart side in tests: invokes methods on channels and reads what the app invoked. */
public final class DartSide {
    /** The answer to a call that the app answered with notImplemented. */
    public static final Object NOT_IMPLEMENTED = new Object();

    /**
     * Invokes method on channel and returns the decoded answer, idling the main looper until it
     * arrives; an error answer throws its CodecException.
     */
    public static Object invoke(MessengerImpl messenger, String channel, String method, Object arguments) {
        AtomicReference<ByteBuffer[]> reply = new AtomicReference<>();
        ByteBuffer call = StandardMessageCodec.INSTANCE.encodeMethodCall(new MethodCall(arguments, method));
        messenger.handleMessageFromDart(channel, call, bytes -> reply.set(new ByteBuffer[] {bytes}));
        long deadline = System.currentTimeMillis() + 10_000;
        while (reply.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (reply.get() == null) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        if (reply.get() == null) {
            throw new AssertionError("no answer to " + channel + " " + method);
        }
        ByteBuffer bytes = reply.get()[0];
        return bytes == null ? NOT_IMPLEMENTED : StandardMessageCodec.INSTANCE.decodeEnvelope(bytes);
    }

    /** The method calls that the app sent toward Dart on channel, in order. */
    public static List<MethodCall> sent(MessengerImpl messenger, String channel) {
        List<MethodCall> calls = new ArrayList<>();
        synchronized (messenger.sent) {
            for (Map.Entry<String, ByteBuffer> entry : messenger.sent) {
                if (entry.getKey().equals(channel)) {
                    calls.add(StandardMessageCodec.INSTANCE.decodeMethodCall(entry.getValue().duplicate()));
                }
            }
        }
        return calls;
    }
}
