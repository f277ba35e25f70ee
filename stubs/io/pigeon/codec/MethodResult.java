// Stand-in for the Flutter embedding's MethodChannel.Result.
package io.pigeon.codec;

public interface MethodResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
