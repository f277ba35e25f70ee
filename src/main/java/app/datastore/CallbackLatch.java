package app.datastore;

import app.channel.ReplyCallback;

import java.util.concurrent.CountDownLatch;

/**
 * Keeps the delivered result and opens the latch a caller can wait on.
 */
public final class CallbackLatch implements ReplyCallback {
    public final int kind;
    public final CountDownLatch latch = new CountDownLatch(1);
    public volatile Object result;

    public CallbackLatch(int kind) {
        this.kind = kind;
    }

    @Override
    public void deliver(Object result) {
        this.result = result;
        latch.countDown();
    }
}
