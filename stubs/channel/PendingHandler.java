// Stand-in for Firebase components' DeferredHandler: the handler a deferred provider holds until its provider is set, then hands it.
package channel;

import inject.Provider;

public interface PendingHandler {
    void handle(Provider provider);
}
