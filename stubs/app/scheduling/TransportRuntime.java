// Stand-in for the event transport runtime: holds the backends, executor, store and upload scheduler.
package app.scheduling;

import app.transport.TransportBackend;

import b5.PigeonCall;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

import o1.EventStore;

public final class TransportRuntime {
    public static final Logger LOGGER = Logger.getLogger(TransportRuntime.class.getName());

    public final Map<String, TransportBackend> backendRegistry = new HashMap<>();
    public final Executor executor;
    public final EventStore store;
    public final PigeonCall scheduler;

    public TransportRuntime(Executor executor, EventStore store, PigeonCall scheduler) {
        this.executor = executor;
        this.store = store;
        this.scheduler = scheduler;
    }
}
