/*
 * Rebuilds a zzf from a safe-parcel: it reads field 2 as an int, skips any other field, and passes
 * the int to the zzf constructor; zzf is the type WearableCallbacksStub hands to onBlobEvent.
 */
package wearable.capability;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wearable.internal.zzf;

public final class IntOnlyParcelableCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Stays 0 if field 2 is absent; if field 2 appears twice, the later value wins.
        int i = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                i = SafeParcelReader.readInt(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzf(i);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzf[i];
    }
}
