package app.dispatch;

import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.channel.ChannelHandler;
import app.channel.InstanceRegistry;
import app.channel.ReplyCallback;

import io.pigeon.codec.ByteStream;
import io.pigeon.codec.MessageCodec;
import io.pigeon.codec.NativeCallbackBridge;
import io.pigeon.codec.ValueCodec;

import java.nio.ByteBuffer;
import java.security.cert.X509Certificate;
import java.util.Collections;

import pigeon.PigeonCall;

/**
 * The webview API's messenger and instance registry. Its codec writes a registered instance as
 * type 128 and its identifier, and reads it back to the instance. A webview object that Dart does
 * not know yet is first registered under a new identifier and announced on its type's
 * pigeon_newInstance channel.
 */
public final class ApiRegistrar {
    /** The types that can be announced, each with the ChannelHandler.reply type that names its channel, or -1. */
    private static final Object[][] ANNOUNCED = {{WebStorage.class, 0}, {WebView.class, 2}, {WebViewClient.class, 3},
            {X509Certificate.class, 4}, {WebResourceRequest.class, -1}, {ClientCertRequest.class, -1}};

    public final InstanceRegistry instanceRegistry = new InstanceRegistry();
    public final NativeCallbackBridge messenger;
    private final MessageCodec codec = new ValueCodec() {
        @Override
        public void writeValue(ByteStream stream, Object value) {
            Long identifier = instanceRegistry.identifierOf(value);
            for (int i = 0; identifier == null && value != null && i < ANNOUNCED.length; i++) {
                if (((Class<?>) ANNOUNCED[i][0]).isInstance(value)) {
                    identifier = instanceRegistry.add(value);
                    int replyType = (Integer) ANNOUNCED[i][1];
                    new PigeonCall(messenger, "dev.flutter.pigeon.webview_flutter_android." + ((Class<?>) ANNOUNCED[i][0]).getSimpleName()
                            + ".pigeon_newInstance", this, 5).send(Collections.singletonList(identifier),
                            replyType < 0 ? null : new ChannelHandler(replyType, (ReplyCallback) result -> { }));
                }
            }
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
