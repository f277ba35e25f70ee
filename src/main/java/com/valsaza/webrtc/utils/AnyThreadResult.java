package com.valsaza.webrtc.utils;

import io.pigeon.codec.ResultSink;

/**
 * A method result for answers made on any thread: deliverSuccess is the body of AudioTask kind 1,
 * which runs on the main thread and answers the wrapped result there.
 */
public final class AnyThreadResult {
    public final ResultSink result;

    public AnyThreadResult(ResultSink resultSink) {
        this.result = resultSink;
    }

    public static void deliverSuccess(AnyThreadResult anyThreadResult, Object value) {
        anyThreadResult.result.success(value);
    }
}
