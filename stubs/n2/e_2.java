// Stand-in for the Google Play in-app update manager under its implementation's name (see update.UpdateManager).
package n2;

import android.content.Context;

import update.UpdateManager;

public class e_2 extends UpdateManager {
    public e_2(Context context) {
        super(context);
    }
}
