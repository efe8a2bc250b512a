/*
 * Rebuilds a zzga from a safe-parcel holding two ints, field 2 then field 3, skipping other ids;
 * WearableCallbacksStub hands zzga to onChannelEvent.
 */
package wearable.capability;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wearable.internal.zzga;

public final class ParcelableTwoIntsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int i = 0;
        // Both default to 0: a parcel with only field 3 = 4 yields zzga(0, 4), and a repeated
        // field keeps its last value.
        int i2 = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 2) {
                i = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 3) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                i2 = SafeParcelReader.readInt(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Constructor order is field 2, then field 3.
        return new zzga(i, i2);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzga[i];
    }
}
