package app.overlink.bridge;

import dispatch.UpdateRequest;

/**
 * Keeps one UpdateRequest reference, set once at construction.
 */
public final class AppUpdateHolder {
    public final UpdateRequest manager;
    
    public AppUpdateHolder(UpdateRequest manager) {
        this.manager = manager;
    }
}
