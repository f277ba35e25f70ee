package com.valsaza.webrtc.utils;

import io.pigeon.codec.ResultSink;

/**
 * An event sink for events made on any thread: deliverEvent is the body of AudioTask kind 2, which
 * runs on the main thread and hands the event to the wrapped sink there.
 */
public final class AnyThreadSink {
    public final ResultSink sink;

    public AnyThreadSink(ResultSink resultSink) {
        this.sink = resultSink;
    }

    public static void deliverEvent(AnyThreadSink anyThreadSink, Object event) {
        anyThreadSink.sink.success(event);
    }
}
