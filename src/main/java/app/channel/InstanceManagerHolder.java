package app.channel;

import app.dispatch.ApiRegistrar;

/**
 * A webview API object's link to the registrar it was made under.
 */
public final class InstanceManagerHolder {
    public final ApiRegistrar registrar;

    public InstanceManagerHolder(ApiRegistrar registrar) {
        this.registrar = registrar;
    }
}
