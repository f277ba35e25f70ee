// Stand-in for the Flutter embedding's MethodChannel.Result, under the name the call helpers use.
package io.pigeon.codec;

import results.TransferFileRequest;

public interface ResultSink extends TransferFileRequest {
}
