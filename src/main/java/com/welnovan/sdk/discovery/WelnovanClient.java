package com.welnovan.sdk.discovery;

import android.content.Context;

import com.welnovan.sdk.cloud.WelnovanCloudError;
import com.welnovan.sdk.logging.BlkiLog;

import java.util.List;

/**
 * Helper class to interact with the Welnovan cloud service.<br>
 * It provides all the API methods to interact with the cloud, like SecureBeacons.<br>
 *
 */

public final class WelnovanClient {

    /**
     * Default cache timeout for decrypted Secure beacons.<br>
     * 1.800.000 milliseconds = 30 minutes.
     */
    public static final int SECUREBEACON_CACHETIMEOUT_DEFAULT = 30 * 60 * 1000; //30 Minutes caching timeout default;

    /**
     * The discovery manager is shared through DeviceDiscoveryManager.getInstance(); this client
     * only adds and removes its own listener on it.
     */
    private final Context mContext;
    private BackendResolver mBackendResolver;
    private DeviceDiscoveryManager mDeviceDiscoveryManager;
    private OnDiscoveryListener onDiscoveryListener;

    /**
     * @param context Any {@code context} used to correctly work (Application class will be ideal)
     */
    WelnovanClient(Context context) {
        mContext = context;
    }

    /**
     * @return The {@code BackendResolver}, created on first use
     */
    private BackendResolver getBackendResolver() {
        // Created on first use and not thread-safe; two threads calling at once may each create a
        // resolver.
        if (mBackendResolver == null) {
            mBackendResolver = new BackendResolver();
        }
        return mBackendResolver;
    }

    //region Public API calls: SecureBeacons

    /**
     * Calls {@code OnDecryptSecureBeaconsListener#onDecryptSecureBeacons(List, int)} or
     * {@code OnDecryptSecureBeaconsListener#onError(WelnovanCloudError)} depending if something fails or not.
     *
     * @param secureBeacons         A list with the {@code  SecureBeacon}s to decrypt
     * @param secureBeaconsListener {@code WelnovanClient.OnDecryptSecureBeaconsListener}
     */
    public void decryptSecureBeacons(List<DiscoveryData> secureBeacons, WelnovanClient.OnDecryptSecureBeaconsListener secureBeaconsListener) {
        // The result or error arrives through the listener, not as a return value.
        getBackendResolver().decryptSecureBeacons(secureBeacons, secureBeaconsListener);
    }

    //endregion


    @Override
    protected void finalize() throws Throwable {
        BlkiLog.debug("finalize");
        // Terminating after super.finalize() still removes this client's listener from the shared
        // manager when the client is collected without terminateDiscovery(). Errors are logged so
        // finalization goes on.
        super.finalize();
        try {
            terminateDiscovery();
        } catch (Exception e) {
            BlkiLog.error("WelnovanClient.finalize.error: " + e.getMessage());
        }
    }

    public int getDecryptSecureBeaconCacheTimeout() {
        return getBackendResolver().getDecryptSecureBeaconCacheTimeout();
    }

    /**
     * Returns null until initDiscovery has been called, and again after terminateDiscovery.
     */
    public DiscoverySettings getDiscoverySettings() {
        if (mDeviceDiscoveryManager != null)
            return mDeviceDiscoveryManager.getDiscoverySettings();
        return null;
    }

    /**
     * Initialize device discovery manager for discover BLE broadcasting beacons.<br>
     * Call this method before {@link #startDiscovery()}. If you don't need more Discovery anymore then call {@link #terminateDiscovery()}.
     * @param onDiscoveryListener listener for discovery events
     */
    public void initDiscovery(OnDiscoveryListener onDiscoveryListener) {
        BlkiLog.debug("initDiscovery");
        // Only one initialization per client; a second call throws until terminateDiscovery resets
        // the manager reference.
        if (mDeviceDiscoveryManager != null)
            throw new IllegalStateException("Discovery is already initialized. Call terminateDiscovery() for reset.");
        this.onDiscoveryListener = onDiscoveryListener;
        // Reuses an already created shared manager and creates it with this client's context only
        // if none exists.
        mDeviceDiscoveryManager = DeviceDiscoveryManager.getInstance();
        if (mDeviceDiscoveryManager == null)
            mDeviceDiscoveryManager = DeviceDiscoveryManager.init(mContext);
        mDeviceDiscoveryManager.addDeviceDiscoveryListener(onDiscoveryListener);
    }

    /**
     * @return true if discovery is initialized, otherwise false. call {@link #startDiscovery()} or {@link #stopDiscovery()}, to control discovering
     */
    public boolean isDiscoveryInitialized() {
        return mDeviceDiscoveryManager != null;
    }

    /**
     * @return true if discovery started, otherwise false
     */
    public boolean isDiscovering() {
        boolean result = mDeviceDiscoveryManager != null && mDeviceDiscoveryManager.isDiscoveryEnabled();
        BlkiLog.verbose("isDiscovering=" + result);
        return result;
    }

    public void setDecryptSecureBeaconCacheTimeout(int timeout) {
        getBackendResolver().setDecryptSecureBeaconCacheTimeout(timeout);
    }

    /**
     * Starts discovering beacons.
     */
    public void startDiscovery() {
        BlkiLog.debug("startDiscovery");
        // Does nothing, without an error, when discovery has not been initialized.
        if (mDeviceDiscoveryManager != null)
            mDeviceDiscoveryManager.startDiscovery();
    }

    /**
     * Stops already started discovery on beacons.
     */
    public void stopDiscovery() {
        BlkiLog.debug("stopDiscovery");
        if (mDeviceDiscoveryManager != null)
            mDeviceDiscoveryManager.stopDiscovery();
    }

    /**
     * Disables discovery: stops a running discovery and removes the listener added by
     * {@link #initDiscovery(OnDiscoveryListener)}.
     * Call {@link #initDiscovery(OnDiscoveryListener)} to enable discovery again.
     */
    public void terminateDiscovery() {
        if (mDeviceDiscoveryManager != null) {
            // Stops first so a running scan does not outlive this client's listener. The shared
            // manager itself is only dropped here, not destroyed.
            if (mDeviceDiscoveryManager.isDiscoveryEnabled())
                mDeviceDiscoveryManager.stopDiscovery();
            mDeviceDiscoveryManager.removeDeviceDiscoveryListener(onDiscoveryListener);
            mDeviceDiscoveryManager = null;
        }
        onDiscoveryListener = null;

    }

    public interface OnDiscoveryListener {
        /**
         * Reports a change of the discovery state
         *
         * @param info the discovery information
         */
        void onInfo(WelnovanDiscoveryInfo info);

        void onError(WelnovanDiscoveryError error);

        /**
         * Result of discovering a list of discovery data
         *
         * @param discoveryDataList list of DiscoveryData objects
         */
        void onDiscoveryResult(List<DiscoveryData> discoveryDataList);
    }

    public interface OnDecryptSecureBeaconsListener {
        /**
         * Method that defines what action will happen once we finish with success to decrypt a Secure beacon
         *
         * @param decryptSecureBeacons Returns the list of decrypted Secure beacons
         * @param resultCode           the result code of the operation
         */
        void onDecryptSecureBeacons(List<DiscoveryData> decryptSecureBeacons, int resultCode);

        /**
         * Method that defines what action will happen once we finish with error to decrypt a Secure beacon
         *
         * @param welnovanCloudError The {@link WelnovanCloudError}
         */
        void onError(WelnovanCloudError welnovanCloudError);
    }

}
