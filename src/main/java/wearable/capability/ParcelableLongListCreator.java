/*
 * Rebuilds a zzge from a safe-parcel with three known fields: 2 is an int, 3 a long and 4 a typed
 * list of zzfs. Other ids are skipped, and missing fields keep 0 or null. WearableCallbacksStub
 * passes zzge to onDataChanged.
 */
package wearable.capability;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wearable.internal.zzfs;
import com.google.android.gms.wearable.internal.zzge;

import java.util.ArrayList;

public final class ParcelableLongListCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int i = 0;
        long j = 0;
        ArrayList arrayList = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 2) {
                i = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId == 3) {
                j = SafeParcelReader.readLong(parcel, header);
            } else if (fieldId != 4) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                // Builds each list element with zzfs.CREATOR; the list stays null, not empty, if
                // field 4 never appears.
                arrayList = SafeParcelReader.createTypedList(parcel, header, zzfs.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow field order: 2, 3, then 4.
        return new zzge(i, j, arrayList);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzge[i];
    }
}
