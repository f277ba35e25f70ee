// Stand-in for the event transport's work initializer: pairs the store with the upload scheduler.
package app.dispatch;

import b5.PigeonCall;

import o1.EventStore;

public final class DispatchEntry {
    public final EventStore store;
    public final PigeonCall call;

    public DispatchEntry(EventStore store, PigeonCall call) {
        this.store = store;
        this.call = call;
    }
}
