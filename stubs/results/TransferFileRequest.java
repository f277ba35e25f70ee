// Stand-in for the Flutter embedding's MethodChannel.Result, under the name the app's handlers use.
package results;

import io.pigeon.codec.MethodResult;

public interface TransferFileRequest extends MethodResult {
}
