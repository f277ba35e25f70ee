package app.dispatch;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelableBase;
import androidx.collection.ArrayMap;
import app.support.ResourceUtil;

public final class BundleParcelable extends ParcelableBase {
    public final Bundle bundle;
    public ArrayMap<String, String> data;

    public BundleParcelable(Bundle extras) {
        this.bundle = extras;
    }

    public static final Parcelable.Creator<BundleParcelable> CREATOR =
            new ParcelCreator(0);

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeBundle stores extras as field 2. finishHeader needs the offset returned by
        // beginHeader, and data is never written.
        int start = ResourceUtil.beginHeader(out, 20293);
        ResourceUtil.writeBundle(out, 2, bundle);
        ResourceUtil.finishHeader(out, start);
    }
}
