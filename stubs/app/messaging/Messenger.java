// Stand-in for the Flutter embedding's BinaryMessenger.
package app.messaging;

import io.pigeon.codec.NativeCallbackBridge;

import java.nio.ByteBuffer;

/**
 * Lacks BinaryMessenger's task-queue variants.
 */
public interface Messenger extends NativeCallbackBridge {
    void send(String channel, ByteBuffer message);

    void setMessageHandler(String channel, MessageHandler handler);
}
