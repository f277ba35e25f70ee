// Stand-in for Play services' SafeParcelWriter: writes each field (and the whole object) as an id, a byte size and the data.
package app.support;

import android.os.Bundle;
import android.os.Parcel;

public final class ResourceUtil {
    /** Writes the id and a size to fill in later; returns where the data start. */
    public static int beginHeader(Parcel out, int id) {
        out.writeInt(id);
        out.writeInt(0);
        return out.dataPosition();
    }

    public static void finishHeader(Parcel out, int start) {
        int end = out.dataPosition();
        out.setDataPosition(start - 4);
        out.writeInt(end - start);
        out.setDataPosition(end);
    }

    public static void writeBundle(Parcel out, int id, Bundle bundle) {
        int start = beginHeader(out, id);
        out.writeBundle(bundle);
        finishHeader(out, start);
    }
}
