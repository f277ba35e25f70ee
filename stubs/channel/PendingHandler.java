// Stand-in for Firebase components' DeferredHandler: the handler a deferred provider holds until its provider is set.
package channel;

public interface PendingHandler {
}
