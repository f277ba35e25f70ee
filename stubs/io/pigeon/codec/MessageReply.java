// Stand-in for the Flutter embedding's BasicMessageChannel.Reply, for a message sent toward Dart.
package io.pigeon.codec;

public interface MessageReply {
    void reply(Object reply);
}
