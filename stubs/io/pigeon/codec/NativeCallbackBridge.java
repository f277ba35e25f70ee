// Stand-in for the Flutter embedding's BinaryMessenger, as pigeon calls use it: send toward Dart.
package io.pigeon.codec;

import app.messaging.Reply;

import java.nio.ByteBuffer;

public interface NativeCallbackBridge {
    void send(String channel, ByteBuffer message, Reply reply);
}
