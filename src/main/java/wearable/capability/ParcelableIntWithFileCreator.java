/*
 * Rebuilds a zzeg from a safe-parcel: field 2 is an int, field 3 a nested zzfo built with
 * zzfo.CREATOR, and other ids are skipped; WearableCallbacksStub delivers zzeg to onNodeStatus.
 */
package wearable.capability;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wearable.internal.zzeg;
import com.google.android.gms.wearable.internal.zzfo;

public final class ParcelableIntWithFileCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int i = 0;
        // Null when field 3 is missing; a parcel holding only field 2 = 7 yields zzeg(7, null).
        zzfo payload = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 2) {
                i = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 3) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                payload = SafeParcelReader.createParcelable(parcel, header, zzfo.CREATOR);
            }
        }
        // Confirms the loop ended exactly at the object's end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzeg(i, payload);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzeg[i];
    }
}
