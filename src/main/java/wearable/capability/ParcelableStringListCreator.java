/*
 * Rebuilds a zzah from a safe-parcel, reading field 2 as a String and field 3 as a typed list of
 * zzfo; zzah is the type WearableListener.onGroupEvent takes.
 */
package wearable.capability;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wearable.internal.zzah;
import com.google.android.gms.wearable.internal.zzfo;

import java.util.ArrayList;

public final class ParcelableStringListCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Both stay null when their field is absent, so zzah may receive a null string or a null
        // list.
        String str = null;
        ArrayList arrayList = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 2) {
                str = SafeParcelReader.createString(parcel, header);
            } else if (fieldId != 3) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                // Each element is built through zzfo.CREATOR.
                arrayList = SafeParcelReader.createTypedList(parcel, header, zzfo.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzah(str, arrayList);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzah[i];
    }
}
