package app.dispatch;

import app.channel.InstanceRegistry;

import io.pigeon.codec.ByteStream;
import io.pigeon.codec.MessageCodec;
import io.pigeon.codec.NativeCallbackBridge;
import io.pigeon.codec.ValueCodec;

import java.nio.ByteBuffer;

/**
 * The webview API's messenger and instance registry. Its codec writes a registered instance as
 * type 128 and its identifier, and reads it back to the instance.
 */
public final class ApiRegistrar {
    public final InstanceRegistry instanceRegistry = new InstanceRegistry();
    public final NativeCallbackBridge messenger;
    private final MessageCodec codec = new ValueCodec() {
        @Override
        public void writeValue(ByteStream stream, Object value) {
            Long identifier = instanceRegistry.identifierOf(value);
            if (identifier == null) {
                super.writeValue(stream, value);
                return;
            }
            stream.write(128);
            super.writeValue(stream, identifier);
        }

        @Override
        public Object readValue(ByteBuffer buffer) {
            if (!buffer.hasRemaining() || buffer.get(buffer.position()) != (byte) 128) {
                return super.readValue(buffer);
            }
            buffer.get();
            return instanceRegistry.get(((Number) super.readValue(buffer)).longValue());
        }
    };

    public ApiRegistrar(NativeCallbackBridge messenger) {
        this.messenger = messenger;
    }

    public MessageCodec getCodec() {
        return codec;
    }
}
