/*
 * Rebuilds a zzee from a safe-parcel. Field 2 gives an int and field 3 a ParcelFileDescriptor read
 * through its CREATOR, other fields are skipped, and both values go to the zzee constructor;
 * WearableCallbacksStub passes zzee to onNodeChanged.
 */
package wearable.capability;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wearable.internal.zzee;

public final class ParcelFileDescriptorCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int i = 0;
        // Remains null when field 3 is absent, so zzee can receive a null descriptor; the int
        // likewise defaults to 0.
        ParcelFileDescriptor parcelFileDescriptor = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 2) {
                i = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 3) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                parcelFileDescriptor = SafeParcelReader.createParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzee(i, parcelFileDescriptor);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzee[i];
    }
}
