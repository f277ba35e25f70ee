package executors;

import app.futures.Failure;

import futures.ResolvableFuture;

import java.util.concurrent.ExecutionException;

/**
 * A future set once through ResolvableFuture.ATOMIC_HELPER; a null value means not done yet.
 */
public class TaskFuture {
    public volatile Object value;

    public final synchronized Object get() throws InterruptedException, ExecutionException {
        while (value == null) {
            wait();
        }
        if (value instanceof Failure) {
            throw new ExecutionException(((Failure) value).exception);
        }
        return value == ResolvableFuture.NULL_VALUE ? null : value;
    }
}
