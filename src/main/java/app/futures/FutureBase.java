/*
 * Non-instantiable access to ResolvableFuture's shared atomic helper, plus complete, which passes
 * a PendingResult to ResolvableFuture.complete.
 */
package app.futures;

import app.work.PendingResult;

import futures.ResolvableFuture;

public final class FutureBase {
    public static final ResolvableFuture.AtomicHelper helper = ResolvableFuture.ATOMIC_HELPER;

    private FutureBase() {}

    public static void complete(PendingResult future) {
        ResolvableFuture.complete(future);
    }
}
