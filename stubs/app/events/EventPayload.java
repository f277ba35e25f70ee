// Stand-in for the event transport's event: holds its encoded bytes.
package app.events;

public final class EventPayload {
    public final byte[] bytes;

    public EventPayload(byte[] bytes) {
        this.bytes = bytes;
    }
}
