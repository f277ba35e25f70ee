// Stand-in for Play services' safe-parcel creator (kind 0: the push message): reads back what ResourceUtil wrote.
package app.dispatch;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelCreator implements Parcelable.Creator<BundleParcelable> {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public BundleParcelable createFromParcel(Parcel in) {
        // The header id is skipped unchecked, unlike Play services' reader, which throws on a
        // wrong one.
        in.readInt();
        int size = in.readInt();
        int end = in.dataPosition() + size;
        Bundle bundle = null;
        while (in.dataPosition() < end) {
            int id = in.readInt();
            int fieldSize = in.readInt();
            int next = in.dataPosition() + fieldSize;
            if (id == 2) {
                bundle = in.readBundle(BundleParcelable.class.getClassLoader());
            }
            in.setDataPosition(next);
        }
        return new BundleParcelable(bundle);
    }

    @Override
    public BundleParcelable[] newArray(int size) {
        return new BundleParcelable[size];
    }
}
