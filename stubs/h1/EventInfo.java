// Stand-in for the event transport's TransportContext under the store's name: the same context.
package h1;

public class EventInfo extends app.events.EventInfo {
    public EventInfo(String backendName) {
        super(backendName);
    }
}
