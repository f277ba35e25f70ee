// Stand-in for the Flutter embedding's BasicMessageChannel.Reply, for a message that came from Dart.
package b3;

import java.util.List;

public interface ReplyHandler {
    void onReply(List reply);
}
