// Stand-in for the event transport's TransportBackend: a registered backend that encodes its events.
package app.transport;

import app.backend.BackendEncoder;

public interface TransportBackend extends BackendEncoder {
}
