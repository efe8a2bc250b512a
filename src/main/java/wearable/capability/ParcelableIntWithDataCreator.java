/*
 * Rebuilds a zzec from a safe-parcel by reading field 2 as an int and field 3 as a nested zzdd
 * through zzdd.CREATOR, skipping any other field; zzec is what WearableCallbacksStub passes to
 * onConnectedNodes.
 */
package wearable.capability;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wearable.internal.zzdd;
import com.google.android.gms.wearable.internal.zzec;

public final class ParcelableIntWithDataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int i = 0;
        zzdd payload = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 2) {
                i = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 3) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                payload = SafeParcelReader.createParcelable(parcel, header, zzdd.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzec(i, payload);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzec[i];
    }
}
