// Stand-in for the Flutter embedding's view check: tells whether a view matches while walking a tree.
package k5;

import android.view.View;

public interface ViewMatcher {
    boolean matches(View view);
}
