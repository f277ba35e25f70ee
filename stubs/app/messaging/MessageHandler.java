// Stand-in for the Flutter embedding's BinaryMessenger.BinaryMessageHandler.
package app.messaging;

import java.nio.ByteBuffer;

public interface MessageHandler {
    void onMessage(ByteBuffer message, Reply reply);
}
