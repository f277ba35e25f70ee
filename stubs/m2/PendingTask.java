// Stand-in for the Play services / Play Core Task: completes once with a result or an exception
// and runs its listeners then, each on the executor it was added with (addListener: the main thread).
package m2;

import app.tasks.ResponseData;
import app.tasks.ResultInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class PendingTask implements ResponseData {
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private Object result;
    private Exception exception;

    @Override
    public synchronized Object getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public void setResult(Object value) {
        finish(value, null);
    }

    public void setException(Exception error) {
        finish(null, error);
    }

    /** Runs listener.onResult(this task) on the main thread once the task completes. */
    public PendingTask addListener(ResultListener listener) {
        whenComplete(() -> Schedulers.mainQueue.execute(() -> listener.onResult(this)));
        return this;
    }

    public PendingTask addSuccessListener(Executor executor, ResultListener listener) {
        whenComplete(() -> {
            if (exception == null) {
                executor.execute(() -> listener.onResult(result));
            }
        });
        return this;
    }

    /** listener.onResult receives the exception. */
    public PendingTask addFailureListener(Executor executor, ResultListener listener) {
        whenComplete(() -> {
            if (exception != null) {
                executor.execute(() -> listener.onResult(exception));
            }
        });
        return this;
    }

    /** A task completed with what continuation returns for this one, or with what it throws. */
    public PendingTask continueWith(Executor executor, ResultInterceptor continuation) {
        PendingTask next = new PendingTask();
        whenComplete(() -> executor.execute(() -> {
            try {
                next.setResult(continuation.handleResponse(this));
            } catch (Exception e) {
                next.setException(e);
            }
        }));
        return next;
    }

    private void finish(Object value, Exception error) {
        List<Runnable> listeners;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = error;
            listeners = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    private void whenComplete(Runnable listener) {
        synchronized (this) {
            if (!complete) {
                pending.add(listener);
                return;
            }
        }
        listener.run();
    }
}
