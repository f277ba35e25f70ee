// Stand-in for the event transport's backend decorator: turns an event into what the backend sends.
package app.backend;

import app.events.EventPayload;

public interface BackendEncoder {
    EventPayload encode(EventPayload eventPayload);
}
