package pigeon;

import io.pigeon.codec.MessageCodec;
import io.pigeon.codec.MessageReply;
import io.pigeon.codec.NativeCallbackBridge;

import java.util.List;

/**
 * A message channel toward Dart: the message goes out through the codec, and the decoded answer
 * goes to the reply.
 */
public final class PigeonCall {
    public final NativeCallbackBridge bridge;
    public final String channel;
    public final MessageCodec codec;

    public PigeonCall(NativeCallbackBridge bridge, String channel, MessageCodec codec, int unused) {
        this.bridge = bridge;
        this.channel = channel;
        this.codec = codec;
    }

    public void send(List message, MessageReply reply) {
        bridge.send(channel, codec.encodeMessage(message), reply == null ? null : bytes -> reply.reply(codec.decodeMessage(bytes)));
    }
}
