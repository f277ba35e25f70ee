// Stand-in for the Play services TaskExecutors: MAIN_THREAD.
package m2;

import android.os.Handler;
import android.os.Looper;

import h1.DispatchTarget;

public final class Schedulers {
    public static final DispatchTarget mainQueue = command -> new Handler(Looper.getMainLooper()).post(command);
}
