// Stand-in for the event transport's uptime clock: the clock's kind 19.
package app.client;

import app.connection.WallClock;

public final class UptimeClock extends WallClock {
    public UptimeClock(int kind) {
        super(kind);
    }
}
