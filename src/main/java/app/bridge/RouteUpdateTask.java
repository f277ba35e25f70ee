package app.bridge;

import androidx.lifecycle.MainThreadStep;

import com.dorlalix.overlink.OverlinkVoiceService;

import util.ResourceUtil;

/**
 * Kind 1 runs once after the voice wake lock is created: it holds that lock for the call and
 * installs the route updater. onDestroy releases the one and clears the other.
 */
public final class RouteUpdateTask implements Runnable {
    public final int kind;
    public final OverlinkVoiceService service;

    public RouteUpdateTask(int kind, OverlinkVoiceService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void run() {
        service.voiceWakeLock.acquire();
        ResourceUtil.setRouteUpdater(new MainThreadStep(8, service));
    }
}
