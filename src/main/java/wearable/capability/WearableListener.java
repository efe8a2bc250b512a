/*
 * Declares nine callbacks, each taking one event object or list and allowed to throw
 * RemoteException.
 */
package wearable.capability;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.internal.zzah;
import com.google.android.gms.wearable.internal.zzaw;
import com.google.android.gms.wearable.internal.zzfe;
import com.google.android.gms.wearable.internal.zzfo;
import com.google.android.gms.wearable.internal.zzi;
import com.google.android.gms.wearable.internal.zzl;

import java.util.List;

public interface WearableListener extends IInterface {
    void onCapabilityStatus(zzaw event) throws RemoteException;

    /**
     * Like WearableCallbacks.onDataHolder, takes a raw DataHolder.
     */
    void onDataHolderEvent(DataHolder dataHolder) throws RemoteException;

    void onFeatureEvent(zzl event) throws RemoteException;

    /**
     * Takes zzah, the type ParcelableStringListCreator builds.
     */
    void onGroupEvent(zzah event) throws RemoteException;

    /**
     * Same zzfo argument type as onNodeEventData, and the element type of onNodeListEvent.
     */
    void onNodeDataEvent(zzfo event) throws RemoteException;

    void onNodeEventData(zzfo event) throws RemoteException;

    void onNodeListEvent(List<zzfo> list) throws RemoteException;

    void onPermissionEvent(zzfe event) throws RemoteException;

    void onRequestEvent(zzi event) throws RemoteException;
}
