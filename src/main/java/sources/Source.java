/*
 * A source of items that can hand out an iterator over them.
 */
package sources;

import java.util.Iterator;

public interface Source {
    Iterator iterator();
}
