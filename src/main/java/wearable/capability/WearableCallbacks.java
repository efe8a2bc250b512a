/*
 * Declares the callbacks a binder peer can invoke with wearable results. WearableCallbacksStub
 * reads each incoming transaction's argument from the parcel and calls the matching method here,
 * and WearableCallbacksAdapter gives every method a body that throws. Each method takes exactly
 * one argument and may throw RemoteException.
 */
package wearable.capability;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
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

public interface WearableCallbacks extends IInterface {
    void onAppEvent(zzbp response) throws RemoteException;

    void onAssetReceived(zzbn response) throws RemoteException;

    /**
     * Code 26 in the stub; its zzf argument is the type IntOnlyParcelableCreator builds.
     */
    void onBlobEvent(zzf response) throws RemoteException;

    /**
     * Shares its argument type zzbt with onFileEvent; the stub tells them apart only by code, 16
     * here and 15 for onFileEvent.
     */
    void onBytesReceived(zzbt response) throws RemoteException;

    void onCapabilityChanged(zzdo response) throws RemoteException;

    void onCapabilityListChanged(zzea response) throws RemoteException;

    void onChannelClosed(zzdm response) throws RemoteException;

    void onChannelEvent(zzga response) throws RemoteException;

    void onConnectedNodes(zzec response) throws RemoteException;

    void onConnectionInfo(zzdg response) throws RemoteException;

    void onDataChanged(zzge response) throws RemoteException;

    /**
     * The only callback whose argument is a DataHolder, code 5 in the stub.
     */
    void onDataHolder(DataHolder dataHolder) throws RemoteException;

    void onDataItemChanged(zzdk response) throws RemoteException;

    /**
     * Code 15; same zzbt type as onBytesReceived.
     */
    void onFileEvent(zzbt response) throws RemoteException;

    void onLocalCapabilityChanged(zzdi response) throws RemoteException;

    void onMessageEvent(zzdw response) throws RemoteException;

    void onMessageReceived(zzdy response) throws RemoteException;

    void onNodeChanged(zzee response) throws RemoteException;

    void onNodeEvent(zzfu response) throws RemoteException;

    void onNodeStatus(zzeg response) throws RemoteException;

    void onPeerConnected(zzfq response) throws RemoteException;

    /**
     * Code 27, with an argument of the zzfy type that IntParcelableCreator builds.
     */
    void onPeerNodeEvent(zzfy response) throws RemoteException;

    void onSettingsChanged(zzdt response) throws RemoteException;

    /**
     * Receives a plain Status, code 11, rather than a wearable-specific type.
     */
    void onStatusResult(Status status) throws RemoteException;

    /**
     * Code 28; WearableCallbacksAdapter marks its override deprecated and final.
     */
    void onSyncEvent(zzdr response) throws RemoteException;

    void onSyncStatus(zzdv response) throws RemoteException;
}
