// Stand-in for the event transport's creation-context factory: holds the context and clocks.
package app.transport;

import android.content.Context;

import app.client.UptimeClock;
import app.connection.WallClock;

public final class ContextFactory {
    public final Context context;
    public final WallClock wallClock;
    public final UptimeClock uptimeClock;
    public final int kind;

    public ContextFactory(Context context, WallClock wallClock, UptimeClock uptimeClock, int kind) {
        this.context = context;
        this.wallClock = wallClock;
        this.uptimeClock = uptimeClock;
        this.kind = kind;
    }
}
