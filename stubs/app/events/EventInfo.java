// Stand-in for the event transport's TransportContext: names the backend an event goes to.
package app.events;

public class EventInfo {
    public final String backendName;

    public EventInfo(String backendName) {
        this.backendName = backendName;
    }
}
