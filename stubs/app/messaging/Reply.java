// Stand-in for the Flutter embedding's BinaryMessenger.BinaryReply.
package app.messaging;

import java.nio.ByteBuffer;

public interface Reply {
    void reply(ByteBuffer reply);
}
