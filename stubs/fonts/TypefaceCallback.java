// Stand-in for androidx.core's font request callback: receives the loaded Typeface.
package fonts;

import android.graphics.Typeface;

public interface TypefaceCallback {
    void onTypeface(Typeface typeface);
}
