// Stand-in for the webview plugin's pigeon completion callback, (Result<Unit>) -> Unit: it
// receives Unit on success or a kotlin.Result.Failure.
package app.channel;

public interface ReplyCallback {
    void deliver(Object result);
}
