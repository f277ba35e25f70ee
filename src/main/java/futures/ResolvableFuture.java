/*
 * ATOMIC_HELPER compare-and-sets TaskFuture.value, and NULL_VALUE is stored for a null result
 * since null means not done. complete wakes waiters, so it must come after the value is set.
 */
package futures;

import executors.TaskFuture;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class ResolvableFuture {
    public static final Object NULL_VALUE = new Object();
    public static final AtomicHelper ATOMIC_HELPER = new AtomicHelper();

    private ResolvableFuture() {}

    /** Wakes every get() waiting on the future. */
    public static void complete(TaskFuture future) {
        // Locks the same monitor that get waits on; notifyAll needs it held.
        synchronized (future) {
            future.notifyAll();
        }
    }

    public static final class AtomicHelper {
        private static final AtomicReferenceFieldUpdater<TaskFuture, Object> VALUE =
                AtomicReferenceFieldUpdater.newUpdater(TaskFuture.class, Object.class, "value");

        public boolean casValue(TaskFuture future, Object expect, Object update) {
            return VALUE.compareAndSet(future, expect, update);
        }
    }
}
