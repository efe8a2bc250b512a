/*
 * Unpacks incoming binder transactions into WearableCallbacks calls. dispatchTransaction picks a
 * callback by transaction code, reads its one argument from the request parcel with the matching
 * CREATOR through zzc.zza, invokes the abstract callback, then marks the reply as exception-free.
 * Subclasses supply the callbacks, for example through WearableCallbacksAdapter.
 */
package wearable.capability;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.internal.wearable.zzb;
import com.google.android.gms.internal.wearable.zzc;
import com.google.android.gms.wearable.internal.zzbn;
import com.google.android.gms.wearable.internal.zzbp;
import com.google.android.gms.wearable.internal.zzbt;
import com.google.android.gms.wearable.internal.zzdg;
import com.google.android.gms.wearable.internal.zzdi;
import com.google.android.gms.wearable.internal.zzdk;
import com.google.android.gms.wearable.internal.zzdm;
import com.google.android.gms.wearable.internal.zzdo;
import com.google.android.gms.wearable.internal.zzdr;
import com.google.android.gms.wearable.internal.zzdt;
import com.google.android.gms.wearable.internal.zzdv;
import com.google.android.gms.wearable.internal.zzdw;
import com.google.android.gms.wearable.internal.zzdy;
import com.google.android.gms.wearable.internal.zzea;
import com.google.android.gms.wearable.internal.zzec;
import com.google.android.gms.wearable.internal.zzee;
import com.google.android.gms.wearable.internal.zzeg;
import com.google.android.gms.wearable.internal.zzf;
import com.google.android.gms.wearable.internal.zzfq;
import com.google.android.gms.wearable.internal.zzfu;
import com.google.android.gms.wearable.internal.zzfy;
import com.google.android.gms.wearable.internal.zzga;
import com.google.android.gms.wearable.internal.zzge;

public abstract class WearableCallbacksStub extends zzb implements WearableCallbacks {
    public WearableCallbacksStub() {
        // Hands zzb the fully qualified IWearableCallbacks name; every instance uses this same
        // fixed string.
        super("com.google.android.gms.wearable.internal.IWearableCallbacks");
    }

    // Routes each binder transaction code to its callback; unknown codes are not handled.
    @Override // com.google.android.gms.internal.wearable.zzb
    protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Codes run from 2 to 30 with gaps: 1, 21, 24, 25 and anything outside that range reach
        // default. Each case reads exactly one argument from the request parcel before calling
        // out.
        switch (i) {
            case 2:
                // A callback that throws, as WearableCallbacksAdapter's defaults do, skips the
                // break and the reply write below.
                onMessageEvent(zzc.zza(parcel, zzdw.CREATOR));
                break;
            case 3:
                onNodeEvent(zzc.zza(parcel, zzfu.CREATOR));
                break;
            case 4:
                onConnectedNodes(zzc.zza(parcel, zzec.CREATOR));
                break;
            case 5:
                // The only case whose argument is a DataHolder rather than a wearable type.
                onDataHolder(zzc.zza(parcel, DataHolder.CREATOR));
                break;
            case 6:
                onConnectionInfo(zzc.zza(parcel, zzdg.CREATOR));
                break;
            case 7:
                onChannelEvent(zzc.zza(parcel, zzga.CREATOR));
                break;
            case 8:
                onNodeChanged(zzc.zza(parcel, zzee.CREATOR));
                break;
            case 9:
                onNodeStatus(zzc.zza(parcel, zzeg.CREATOR));
                break;
            case 10:
                onCapabilityListChanged(zzc.zza(parcel, zzea.CREATOR));
                break;
            case 11:
                // Code 11 delivers a Status read with Status.CREATOR.
                onStatusResult(zzc.zza(parcel, Status.CREATOR));
                break;
            case 12:
                onDataChanged(zzc.zza(parcel, zzge.CREATOR));
                break;
            case 13:
                onMessageReceived(zzc.zza(parcel, zzdy.CREATOR));
                break;
            case 14:
                onPeerConnected(zzc.zza(parcel, zzfq.CREATOR));
                break;
            case 15:
                // Codes 15 and 16 read the same zzbt type; only the code decides between
                // onFileEvent and onBytesReceived.
                onFileEvent(zzc.zza(parcel, zzbt.CREATOR));
                break;
            case 16:
                onBytesReceived(zzc.zza(parcel, zzbt.CREATOR));
                break;
            case 17:
                onChannelClosed(zzc.zza(parcel, zzdm.CREATOR));
                break;
            case 18:
                onCapabilityChanged(zzc.zza(parcel, zzdo.CREATOR));
                break;
            case 19:
                onAssetReceived(zzc.zza(parcel, zzbn.CREATOR));
                break;
            case 20:
                onAppEvent(zzc.zza(parcel, zzbp.CREATOR));
                break;
            // 21 has no case, so it falls through to default.
            case 22:
                onDataItemChanged(zzc.zza(parcel, zzdk.CREATOR));
                break;
            case 23:
                onLocalCapabilityChanged(zzc.zza(parcel, zzdi.CREATOR));
                break;
            // 24 and 25 are also unassigned and return false.
            case 26:
                onBlobEvent(zzc.zza(parcel, zzf.CREATOR));
                break;
            case 27:
                onPeerNodeEvent(zzc.zza(parcel, zzfy.CREATOR));
                break;
            case 28:
                // Dispatched like any other code, though WearableCallbacksAdapter's handler for it
                // is deprecated and final.
                onSyncEvent(zzc.zza(parcel, zzdr.CREATOR));
                break;
            case 29:
                onSyncStatus(zzc.zza(parcel, zzdv.CREATOR));
                break;
            case 30:
                onSettingsChanged(zzc.zza(parcel, zzdt.CREATOR));
                break;
            default:
                // No argument is read and the reply stays untouched for an unknown code.
                return false;
        }
        // Reached only after the callback returned normally; it writes the no-exception header, so
        // the caller's readException sees success.
        parcel2.writeNoException();
        // true reports that the code was handled.
        return true;
    }
}
