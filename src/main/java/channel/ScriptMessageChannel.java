package channel;

import app.channel.InstanceManagerHolder;

/**
 * A JavaScript channel whose messages AudioTask posts to Dart.
 */
public final class ScriptMessageChannel {
    public final InstanceManagerHolder holder;

    public ScriptMessageChannel(InstanceManagerHolder holder) {
        this.holder = holder;
    }
}
