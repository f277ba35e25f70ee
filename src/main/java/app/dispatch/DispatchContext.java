package app.dispatch;

/**
 * The in-app update state: the activity, the update preferences, the Play update manager, the
 * update channel and the install-state listener registered with the manager.
 */
public final class DispatchContext {
    public final Object activity;
    public final Object prefs;
    public final Object updateManager;
    public final Object channel;
    public Object holder;

    public DispatchContext(Object activity, Object prefs, Object updateManager, Object channel) {
        this.activity = activity;
        this.prefs = prefs;
        this.updateManager = updateManager;
        this.channel = channel;
    }
}
