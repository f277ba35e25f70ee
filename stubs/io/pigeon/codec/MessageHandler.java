// Stand-in for the Flutter embedding's BasicMessageChannel.MessageHandler.
package io.pigeon.codec;

import b3.ReplyHandler;

public interface MessageHandler {
    void onMessage(Object message, ReplyHandler reply);
}
