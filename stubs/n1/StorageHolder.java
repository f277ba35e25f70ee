// Stand-in for the event transport's client-metrics holder: holds the store whose metrics reset.
package n1;

import o1.EventStore;

public final class StorageHolder {
    public final EventStore store;

    public StorageHolder(EventStore store) {
        this.store = store;
    }
}
