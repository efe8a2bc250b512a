/*
 * Gives every WearableCallbacks method a body that throws UnsupportedOperationException, so a
 * subclass overrides only the callbacks it expects, and any other one the stub dispatches fails
 * loudly. Six overrides are final and can never be replaced: onSettingsChanged, onMessageReceived,
 * onMessageEvent, onSyncEvent, onDataChanged and onSyncStatus. The class itself is not abstract,
 * so a direct instance throws on every dispatched code.
 */
package wearable.capability;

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

/**
 * A throw leaves dispatchTransaction before parcel2.writeNoException runs, so this code writes no
 * reply for a rejected callback.
 */
public class WearableCallbacksAdapter extends WearableCallbacksStub {
    /**
     * Overridable; a subclass that leaves it alone throws when the stub dispatches code 23.
     */
    @Override
    public void onLocalCapabilityChanged(zzdi response) {
        throw new UnsupportedOperationException();
    }

    /**
     * Code 7; overriding it receives the two-int zzga.
     */
    @Override
    public void onChannelEvent(zzga response) {
        throw new UnsupportedOperationException();
    }

    /**
     * Final, so code 30 throws for every subclass.
     */
    @Override
    public final void onSettingsChanged(zzdt response) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onAssetReceived(zzbn response) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onConnectedNodes(zzec response) {
        throw new UnsupportedOperationException();
    }

    /**
     * Final: code 13 always throws.
     */
    @Override
    public final void onMessageReceived(zzdy response) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onConnectionInfo(zzdg response) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onDataItemChanged(zzdk response) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onPeerConnected(zzfq response) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onCapabilityChanged(zzdo response) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onNodeChanged(zzee response) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onBytesReceived(zzbt response) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onPeerNodeEvent(zzfy response) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onCapabilityListChanged(zzea response) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onNodeEvent(zzfu response) {
        throw new UnsupportedOperationException();
    }

    /**
     * Final: code 2 always throws, whatever a subclass adds.
     */
    @Override
    public final void onMessageEvent(zzdw response) {
        throw new UnsupportedOperationException();
    }

    /**
     * Deprecated and final: code 28 always throws.
     */
    @Override
    @Deprecated
    public final void onSyncEvent(zzdr response) {
        throw new UnsupportedOperationException();
    }

    /**
     * Code 15; onBytesReceived, code 16, takes the same zzbt type but is a separate override.
     */
    @Override
    public void onFileEvent(zzbt response) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onAppEvent(zzbp response) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onChannelClosed(zzdm response) {
        throw new UnsupportedOperationException();
    }

    /**
     * Final: code 12 always throws.
     */
    @Override
    public final void onDataChanged(zzge response) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onBlobEvent(zzf response) {
        throw new UnsupportedOperationException();
    }

    /**
     * Final: code 29 always throws.
     */
    @Override
    public final void onSyncStatus(zzdv response) {
        throw new UnsupportedOperationException();
    }

    /**
     * The only handler taking a DataHolder; a subclass that overrides it receives the object the
     * stub read for code 5.
     */
    @Override
    public void onDataHolder(DataHolder dataHolder) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onNodeStatus(zzeg response) {
        throw new UnsupportedOperationException();
    }

    /**
     * Code 11; overriding this lets a subclass receive a plain Status result.
     */
    @Override
    public void onStatusResult(Status status) {
        throw new UnsupportedOperationException();
    }
}
