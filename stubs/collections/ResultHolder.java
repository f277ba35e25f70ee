// Stand-in for androidx.collection.ArrayMap: a String map, as a push message's data.
package collections;

import java.util.HashMap;

public class ResultHolder extends HashMap<String, String> {
    public ResultHolder(int capacity) {
        super(capacity);
    }
}
