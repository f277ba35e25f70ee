// Stand-in for the Flutter embedding's MethodChannel: invokeMethod() invokes a method on the Dart
// side, setMethodCallHandler() sets or (with null) clears the handler for calls from Dart. Calls and replies pass through
// StandardMessageCodec.
package io.pigeon.codec;

import app.messaging.Messenger;
import app.messaging.Reply;

import b5.ResultAdapter;

public final class MethodChannel {
    public final Messenger messenger;
    public final String name;
    public final PigeonCodec codec = StandardMessageCodec.INSTANCE;

    public MethodChannel(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments, MethodResult callback) {
        messenger.send(name, codec.encodeMethodCall(new MethodCall(arguments, method)), callback == null ? null : reply -> {
            if (reply == null) {
                callback.notImplemented();
                return;
            }
            Object result;
            try {
                result = codec.decodeEnvelope(reply);
            } catch (CodecException e) {
                callback.error(e.code, e.getMessage(), e.details);
                return;
            }
            callback.success(result);
        });
    }

    public void setMethodCallHandler(MethodHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = codec.decodeMethodCall(message);
            try {
                handler.onMethodCall(call, new Result(reply));
            } catch (RuntimeException e) {
                // Unlike Flutter's channel, which also logs the exception and sends null details
                // plus its stack trace as text, this passes the exception itself as the details.
                reply.reply(codec.encodeErrorWithDetails("error", e.getMessage(), e));
            }
        });
    }

    /** The answer to one call from Dart, as an envelope. */
    private final class Result implements ResultSink, ResultAdapter {
        private final Reply reply;

        Result(Reply reply) {
            this.reply = reply;
        }

        @Override
        public void success(Object result) {
            reply.reply(codec.encodeSuccessEnvelope(result));
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            reply.reply(codec.encodeErrorWithDetails(errorCode, errorMessage, errorDetails));
        }

        @Override
        public void notImplemented() {
            reply.reply(null);
        }
    }
}
