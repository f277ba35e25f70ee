// Stand-in for the Flutter engine's DartMessenger, and for the Dart side behind it: an in-process
// messenger. What the Dart side sends (handleMessageFromDart) reaches the handler the app set for
// that channel; what the app sends toward Dart is kept in order in sent, and answered by the
// Dart-side handler set for that channel, or with an empty reply when there is none.
package app.dart;

import android.util.Log;

import app.messaging.MessageHandler;
import app.messaging.Messenger;
import app.messaging.Reply;

import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MessengerImpl implements Messenger {
    private final Map<String, MessageHandler> handlers = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, MessageHandler> dartHandlers = Collections.synchronizedMap(new HashMap<>());
    /** Every message the app sent toward Dart: channel and bytes. */
    public final List<Map.Entry<String, ByteBuffer>> sent = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    @Override
    public void send(String channel, ByteBuffer message, Reply reply) {
        ByteBuffer delivered = transfer(message);
        sent.add(new AbstractMap.SimpleEntry<>(channel, delivered == null ? null : delivered.asReadOnlyBuffer()));
        MessageHandler dart = dartHandlers.get(channel);
        Reply back = reply == null ? bytes -> { } : bytes -> reply.reply(transfer(bytes));
        if (dart == null) {
            back.reply(null);
        } else {
            dart.onMessage(delivered, back);
        }
    }

    @Override
    public void setMessageHandler(String channel, MessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** The Dart side's listener for what the app sends on channel; null removes it. */
    public void setDartHandler(String channel, MessageHandler handler) {
        if (handler == null) {
            dartHandlers.remove(channel);
        } else {
            dartHandlers.put(channel, handler);
        }
    }

    /** Delivers a message from the Dart side; with no handler on the channel the reply is empty. */
    public void handleMessageFromDart(String channel, ByteBuffer message, Reply reply) {
        MessageHandler handler = handlers.get(channel);
        Reply back = bytes -> reply.reply(transfer(bytes));
        if (handler == null) {
            back.reply(null);
            return;
        }
        try {
            handler.onMessage(transfer(message), back);
        } catch (RuntimeException e) {
            Log.e("DartMessenger", "Uncaught exception in binary message listener", e);
            back.reply(null);
        }
    }

    /** As the engine does: the bytes before the buffer's position are the message. */
    private static ByteBuffer transfer(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        ByteBuffer written = message.duplicate();
        written.flip();
        ByteBuffer copy = ByteBuffer.allocateDirect(written.remaining());
        copy.put(written);
        copy.flip();
        return copy;
    }
}
