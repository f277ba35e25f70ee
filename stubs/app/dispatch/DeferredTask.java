// Stand-in for the event transport's executor-side step: stores the event and books its upload.
package app.dispatch;

import app.events.EventInfo;
import app.events.EventPayload;
import app.scheduling.TransportRuntime;

public final class DeferredTask implements Runnable {
    public final TransportRuntime runtime;
    public final EventInfo eventInfo;
    public final EventPayload eventPayload;
    public final int kind;

    public DeferredTask(TransportRuntime runtime, EventInfo eventInfo, EventPayload eventPayload, int kind) {
        this.runtime = runtime;
        this.eventInfo = eventInfo;
        this.eventPayload = eventPayload;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Stored as given, with no backend lookup or decoration, unlike the transport's scheduler.
        runtime.store.persist(eventInfo, eventPayload);
        runtime.scheduler.schedule(eventInfo, 1, false);
    }
}
