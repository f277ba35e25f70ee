package app.channel;

/**
 * The native WebViewClient whose callbacks TaskRunner sends to Dart.
 */
public final class WebViewClientHost {
    public static int flags;
    public final InstanceManagerHolder instanceManagerHolder;

    public WebViewClientHost(InstanceManagerHolder instanceManagerHolder) {
        this.instanceManagerHolder = instanceManagerHolder;
    }
}
