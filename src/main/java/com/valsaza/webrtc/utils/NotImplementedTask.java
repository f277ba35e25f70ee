/*
 * Defers a not-implemented reply into a Runnable; every kind value takes the single default
 * branch, so run() always calls sink.notImplemented().
 */
package com.valsaza.webrtc.utils;

import io.pigeon.codec.ResultSink;

public final class NotImplementedTask implements Runnable {
    public final int kind;
    public final ResultSink sink;

    public NotImplementedTask(ResultSink resultSink, int i) {
        this.kind = i;
        this.sink = resultSink;
    }

    @Override
    public final void run() {
        switch (kind) {
            default:
                sink.notImplemented();
                return;
        }
    }
}
