// Stand-in for Firebase components' OptionalProvider: starts NOT_PROVIDED with its pending handler; the provider is set once later.
package components;

import channel.PendingHandler;
import inject.Provider;

public class DeferredProvider {
    public static final Provider NOT_PROVIDED = () -> null;

    public volatile Provider delegate = NOT_PROVIDED;
    public PendingHandler handler;

    public DeferredProvider(PendingHandler handler) {
        this.handler = handler;
    }
}
