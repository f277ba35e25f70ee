// Stand-in for the Flutter embedding's MethodChannel.Result, under the name the update handler uses.
package b5;

import results.TransferFileRequest;

public interface ResultAdapter extends TransferFileRequest {
}
