// Stand-in for the Flutter embedding's MethodChannel.MethodCallHandler.
package io.pigeon.codec;

public interface MethodHandler {
    void onMethodCall(MethodCall call, MethodResult result);
}
