/*
 * Kinds 6 and 7 map to WebViewClient channels, and every other kind maps to
 * JavaScriptChannel.postMessage. The reply is then turned into what the ReplyCallback receives. A
 * list with more than one element is an error envelope: its first three entries become the code,
 * message and details of a MissingInstanceException failure. A shorter list delivers Unit. Any
 * non-list reply becomes a channel-error failure.
 */
package app.channel;

import io.pigeon.codec.MessageReply;

import java.util.List;

import kotlin.Result;
import kotlin.Unit;

/**
 * Turns Dart's reply to a webview callback into the callback's success or failure. The kind only
 * names the channel in the connection-error message.
 */
public final class ResponseCallback implements MessageReply {
    public final int kind;
    public final Object callback;

    public ResponseCallback(int kind, Object callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void reply(Object reply) {
        String channelName;
        switch (this.kind) {
            case 6:
                channelName = "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest";
                break;
            case 7:
                channelName = "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading";
                break;
            default:
                channelName = "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage";
                break;
        }
        ReplyCallback replyCallback = (ReplyCallback) this.callback;
        // A null reply fails this instanceof test, so it takes the channel-error branch.
        if (reply instanceof List) {
            List list = (List) reply;
            if (list.size() > 1) {
                replyCallback.deliver(new Result.Failure(new MissingInstanceException((String) list.get(0), (String) list.get(1), (String) list.get(2))));
            } else {
                replyCallback.deliver(Unit.INSTANCE);
            }
        } else {
            replyCallback.deliver(new Result.Failure(new MissingInstanceException("channel-error", "Unable to establish connection on channel: '" + channelName + "'.", "")));
        }
    }
}
