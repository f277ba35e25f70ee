// Stand-in for the event transport's clocks: kind 19 reads uptime, other kinds the wall clock (ms).
package app.connection;

import android.os.SystemClock;

public class WallClock {
    public final int kind;

    public WallClock(int kind) {
        this.kind = kind;
    }

    public long getTime() {
        return kind == 19 ? SystemClock.elapsedRealtime() : System.currentTimeMillis();
    }
}
