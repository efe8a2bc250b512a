/*
 * Manages one Bluetooth LE configuration session: it opens a GATT connection, maps discovered
 * services to profiles, runs a one-at-a-time request queue and turns device replies into data
 * items for response listeners. Public read and write methods call doRequest, the owning profile
 * builds queue items, doNextRequest starts one GATT operation, and each GATT completion callback
 * advances the queue. Profile results are broadcast under an action prefixed with application id
 * and device address, and the inner receiver routes them through onRequestDone to onResponse.
 * Connection setup is a callback chain run under the queue group ACTION_WELNOVAN_DEVICE_IS_READY,
 * which holds back all other requests until released.
 */
package com.welnovan.sdk.config;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welnovan.sdk.cloud.WelnovanCloudUserRole;
import com.welnovan.sdk.common.WelnovanController;
import com.welnovan.sdk.common.WelnovanSubType;
import com.welnovan.sdk.common.WelnovanType;
import com.welnovan.sdk.config.WelnovanProfileProtocol.BPPResultCodes;
import com.welnovan.sdk.config.RequestQueueItem.RQIType;
import com.welnovan.sdk.config.datatype.ConnectionParameter;
import com.welnovan.sdk.config.datatype.CurrentConnectionParameter;
import com.welnovan.sdk.config.datatype.EnergySaveSettings;
import com.welnovan.sdk.config.datatype.StateCounter;
import com.welnovan.sdk.discovery.IBeaconData;
import com.welnovan.sdk.logging.BlkiLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Welnovan {

    /**
     * Receives the SDK's own broadcasts for this device plus the system ACL-connected broadcast,
     * strips the per-device prefix and dispatches each action to its handler; it runs on the main
     * thread because registerReceiver passes no handler.
     */
    private class BroadcastReceiverWelnovanConfig extends BroadcastReceiver {

        /**
         * Application id followed by the upper-case device address, as built in registerReceiver;
         * every SDK action sent by broadcastUpdate carries this prefix, so instances for different
         * devices in one app never react to each other's broadcasts.
         */
        private String mAppId;

        BroadcastReceiverWelnovanConfig(String appId) {
            mAppId = appId;
        }

        String getAppId() {
            return mAppId;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            BlkiLog.debug("onReceive: " + intent.getAction());
            String action = intent.getAction();

            // Anything that is neither prefixed for this device nor a system Bluetooth device
            // action is dropped before the switch.
            if (action == null || !(action.startsWith(mAppId) || action.startsWith("android.bluetooth.device.action"))) {
                BlkiLog.error("onReceive: action not valid");
                return;
            }

            // Removes the per-device prefix so the switch can compare against the bare constants;
            // for example prefix + ACTION_REQUEST_DONE becomes ACTION_REQUEST_DONE again. System
            // actions keep their full name.
            if (action.startsWith(mAppId)) {
                action = action.substring(mAppId.length());
            }

            switch (action) {
                // Final stage of both disconnect paths (GATT callback and disconnection timeout):
                // cached device values are cleared and the listener told the stored reason only
                // when connect set a listener. The receiver is removed afterwards, so
                // broadcastUpdate drops every later intent until the next connect registers it
                // again.
                case Welnovan.ACTION_DID_DISCONNECT_DEVICE:
                    if (mOnConnectionListener != null) {
                        clearWelnovanData(true);
                        mOnConnectionListener.onDisconnected(mDisconnectReason);
                    }

                    unregisterReceiver();

                    mReady = false;
                    break;
                // Sent after services were discovered and the settings profile loaded; starts the
                // secure-connect step of setup.
                case Welnovan.ACTION_WELNOVAN_DEVICE_IS_READY:
                    onConnected();
                    break;
                case Welnovan.ACTION_REQUEST_DONE:
                    onRequestDone(intent);
                    break;
                // Service discovery failed or lacked the settings profile; this becomes a
                // disconnect with InternalError.
                case Welnovan.ACTION_ERROR_LOADING_SERVICES:
                    onConnectionEstablishedFailed(DisconnectReason.InternalError);
                    break;
                // ACL events are system-wide, so only those for this device's address count; see
                // onHiddenConnected for what an ACL connect during disconnecting changes.
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    BluetoothDevice aclDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (aclDevice != null && mBluetoothDeviceAddress.equalsIgnoreCase(aclDevice.getAddress())) {
                        onHiddenConnected();
                    }
                    break;
            }
        }
    }

    /**
     * Characteristic prefixes of the three command sets. Every BPP action string is one of these
     * followed by "-" and a command number, and getProfileByAction uses only the part before the
     * first "-" to pick the profile. Reading a bare prefix reads the command set mask itself.
     */
    private static final String ACTION_COMMANDSET_BLUETOOTH = "0000b001";
    private static final String ACTION_COMMANDSET_WELNOVAN = "0000b002";
    private static final String ACTION_COMMANDSET_SENSOR = "0000b003";

    /**
     * Setup and lifecycle actions that only travel as broadcasts; addActions registers each one
     * behind the per-device prefix.
     */
    private static final String ACTION_DID_DISCONNECT_DEVICE = ".com.welnovan.configsdk.config.ACTION_DID_DISCONNECT_DEVICE";
    private static final String ACTION_WELNOVAN_DEVICE_IS_READY = ".com.welnovan.configsdk.config.ACTION_WELNOVAN_DEVICE_IS_READY";
    private static final String ACTION_ERROR_LOADING_SERVICES = ".com.welnovan.configsdk.config.ACTION_ERROR_LOADING_SERVICES";
    
    private static final String SDK_PREFIX = ".com.welnovan.configsdk.config.";

    /**
     * Carries every finished request (read, write, notification or locally produced error) back to
     * onRequestDone, with the EXTRA_ constants as payload.
     */
    static final String ACTION_REQUEST_DONE = SDK_PREFIX + "ACTION_REQUEST_DONE";

    /**
     * Example: ACTION_BLUETOOTH_CONFIGURE_TXPOWER is "0000b001-0a"; its profile is found by
     * "0000b001" while the whole string is passed on to the profile's createRequest and to
     * WelnovanAction.from.
     */
    static final String ACTION_BLUETOOTH_CONFIGURE_RSSI = ACTION_COMMANDSET_BLUETOOTH + "-00";
    static final String ACTION_BLUETOOTH_CONFIGURE_DELAYED_DISCONNECT = ACTION_COMMANDSET_BLUETOOTH + "-01";
    static final String ACTION_BLUETOOTH_CONFIGURE_INITIAL_ADVERTISING_INTERVAL = ACTION_COMMANDSET_BLUETOOTH + "-02";
    static final String ACTION_BLUETOOTH_CONFIGURE_DELAYED_ADVERTISING_INTERVAL = ACTION_COMMANDSET_BLUETOOTH + "-03";
    static final String ACTION_BLUETOOTH_CONFIGURE_ADVERTISING_UPDATE_DELAY = ACTION_COMMANDSET_BLUETOOTH + "-04";
    static final String ACTION_BLUETOOTH_CONFIGURE_ADVERTISING_CHANNELS = ACTION_COMMANDSET_BLUETOOTH + "-05";
    static final String ACTION_BLUETOOTH_CONFIGURE_DELAYED_CONNECTION_PARAMETER = ACTION_COMMANDSET_BLUETOOTH + "-06";
    static final String ACTION_BLUETOOTH_CONFIGURE_CONNECTION_PARAMETER_DELAY = ACTION_COMMANDSET_BLUETOOTH + "-07";
    static final String ACTION_BLUETOOTH_CONFIGURE_CURRENT_CONNECTION_PARAMETER = ACTION_COMMANDSET_BLUETOOTH + "-08";
    static final String ACTION_BLUETOOTH_CONFIGURE_TXPOWER = ACTION_COMMANDSET_BLUETOOTH + "-0a";
    static final String ACTION_BLUETOOTH_CONFIGURE_LIMITED_ADVERTISING = ACTION_COMMANDSET_BLUETOOTH + "-0b";

    static final String ACTION_WELNOVAN_CONFIGURE_SYSTEM_COMMAND = ACTION_COMMANDSET_WELNOVAN + "-01";
    /**
     * Has a third segment; profile lookup still uses only the first, and the payload written is
     * the pairing system command code.
     */
    static final String ACTION_WELNOVAN_CONFIGURE_SYSTEM_COMMAND_INITIATE_PAIRING = ACTION_COMMANDSET_WELNOVAN + "-01-02";
    static final String ACTION_WELNOVAN_CONFIGURE_STATE_COUNTER = ACTION_COMMANDSET_WELNOVAN + "-02";
    static final String ACTION_WELNOVAN_CONFIGURE_RTC = ACTION_COMMANDSET_WELNOVAN + "-03";
    static final String ACTION_WELNOVAN_CONFIGURE_LED = ACTION_COMMANDSET_WELNOVAN + "-04";
    static final String ACTION_WELNOVAN_CONFIGURE_SECURE_CONNECT = ACTION_COMMANDSET_WELNOVAN + "-09";
    /**
     * Secure key writes share the secure-connect characteristic prefix and differ only in the
     * action string, so onValueWrite can tell key-part replies from hash replies.
     */
    static final String ACTION_WELNOVAN_CONFIGURE_SECURE_KEY = ACTION_WELNOVAN_CONFIGURE_SECURE_CONNECT + "-01";
    static final String ACTION_WELNOVAN_CONFIGURE_BATTERY_TYPE = ACTION_COMMANDSET_WELNOVAN + "-0c";
    static final String ACTION_WELNOVAN_CONFIGURE_ENERGY_SAVE = ACTION_COMMANDSET_WELNOVAN + "-0d";

    static final String ACTION_SENSOR_CONFIGURE_TEMPERATURE = ACTION_COMMANDSET_SENSOR + "-03";

    /**
     * Plain characteristic identifiers without a "-" command part, read with READ_CHARACTERISTIC
     * rather than through the BPP command path. The firmware and hardware ones are read only
     * during setup, and onValueRead intercepts their replies.
     */
    static final String ACTION_BATTERY_SERVICE_LEVEL = "00002a19";
    private static final String ACTION_DEVICE_CONFIGURE_FIRMWARE = "00002a26";
    private static final String ACTION_DEVICE_CONFIGURE_HARDWARE = "00002a27";

    /**
     * Extras of ACTION_REQUEST_DONE: request name (the action string), request type (a
     * serializable RQIType), raw reply bytes (absent for locally produced errors) and status byte.
     */
    static final String EXTRA_REQUEST_NAME = SDK_PREFIX + "EXTRA_REQUEST_NAME";
    static final String EXTRA_REQUEST_TYPE = SDK_PREFIX + "EXTRA_REQUEST_TYPE";
    static final String EXTRA_RESPONSE_DATA = SDK_PREFIX + "EXTRA_RESPONSE_DATA";
    static final String EXTRA_RESPONSE_STATUS = SDK_PREFIX + "EXTRA_RESPONSE_STATUS";

    /**
     * The whole string must be four digits, a dash and three digits; "1234-567" passes, while
     * "1234-5678" fails and ends setup with NoWelnovan.
     */
    private static final String REGEX_HARDWARE = "^(\\d{4}[-]\\d{3})$";

    /**
     * Hex strings of one-byte system commands; onWriteSystemCommand compares the lower-cased hex
     * of the reply against them, which is why the flash reset code is written in lower case.
     */
    private static final String SETTING_WELNOVAN_SYSTEM_COMMAND_FIRMWARE_IMAGE_RESET = "03";
    protected static final String SETTING_WELNOVAN_SYSTEM_COMMAND_REBOOT = "01";
    private static final String SETTING_WELNOVAN_SYSTEM_COMMAND_INITIATE_PAIRING = "02";
    private static final String SETTING_WELNOVAN_SYSTEM_COMMAND_FACTORY_RESET = "00";
    private static final String SETTING_WELNOVAN_SYSTEM_COMMAND_FACTORY_DATA_UPDATE = "04";
    private static final String SETTING_WELNOVAN_SYSTEM_COMMAND_FLASH_RESET = "ee";

    /**
     * Whole payloads for switching secure connect on or off; getResponseSecureConnect treats a
     * write reply as on only when it is 11 bytes whose hex equals the on payload.
     */
    private static final String SETTING_WELNOVAN_SECURE_CONNECT_MODE_ON = "0400000000000000000000";
    private static final String SETTING_WELNOVAN_SECURE_CONNECT_MODE_OFF = "0401000000000000000000";

    /**
     * Header bytes of the hash and key part payloads; onWriteSecureConnect and onResponseSecureKey
     * switch on the first byte of the device's reply using the same values 1, 2, 3, 5 and 6.
     */
    private static final String SETTING_WELNOVAN_SECURE_CONNECT_HASH_PART1 = "01";
    private static final String SETTING_WELNOVAN_SECURE_CONNECT_HASH_PART2 = "02";
    private static final String SETTING_WELNOVAN_SECURE_CONNECT_HASH_NULL = "0300000000000000000000";
    private static final String SETTING_WELNOVAN_SECURE_CONNECT_KEY_PART1 = "05";
    private static final String SETTING_WELNOVAN_SECURE_CONNECT_KEY_PART2 = "06";

    /**
     * Public reset modes accepted by writeSystemReset(int); each maps to the command string of
     * equal value, e.g. 238 is 0xee, the flash reset code.
     */
    public static final int SETTING_WELNOVAN_SYSTEM_RESET_FACTORY_DATA_RESET = 0;
    public static final int SETTING_WELNOVAN_SYSTEM_RESET_REBOOT = 1;
    public static final int SETTING_WELNOVAN_SYSTEM_RESET_FACTORY_IMAGE_RESET = 3;
    public static final int SETTING_WELNOVAN_SYSTEM_RESET_FACTORY_DATA_UPDATE = 4;
    public static final int SETTING_WELNOVAN_SYSTEM_RESET_FACTORY_FLASH_RESET = 238;
    /**
     * LED modes for writeLEDMode, which places the mode in the upper four bits of the written
     * byte.
     */
    public static final int SETTING_WELNOVAN_LED_OFF = 0;
    public static final int SETTING_WELNOVAN_LED_FLASH_1000 = 1;
    public static final int SETTING_WELNOVAN_LED_FLASH_300 = 2;
    public static final int SETTING_WELNOVAN_LED_FLASH_50 = 3;
    public static final int SETTING_WELNOVAN_LED_ON_SECONDS = 4;
    public static final int SETTING_WELNOVAN_LED_ON_MINUTES = 5;
    /**
     * Battery type codes that writeBatteryType sends as a single unsigned byte.
     */
    public static final int SETTING_WELNOVAN_BATTERY_TYPE_3000 = 0;
    public static final int SETTING_WELNOVAN_BATTERY_TYPE_3600 = 1;

    /**
     * Values offered to callers of writeTxPower, which sends its argument as one signed byte
     * behind the save-to-flash flag.
     */
    public static final short[] SETTING_BLUETOOTH_TXPOWER_VALUES = {-21, -15, -12, -9, -6, -3, 0, 1, 2, 3, 4, 5};

    /**
     * Lifecycle: DISCONNECTED, then CONNECTING via startConnectionTimeout, CONNECTED on the GATT
     * callback, DISCONNECTING via startDisconnectionTimeout, and back to DISCONNECTED from the
     * GATT callback or the disconnection timeout. connect() only starts from DISCONNECTED and
     * getCharacteristic only works in CONNECTED.
     */
    private int mConnectionState = DISCONNECTED;
    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int DISCONNECTING = 3;
    /**
     * Reported to onDisconnected by the receiver; it keeps this default unless disconnect(reason),
     * writeSystemReset or onHiddenConnected replaced it.
     */
    private DisconnectReason mDisconnectReason = DisconnectReason.Device;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;

    /**
     * Command set types still to read during setup, consumed in order by registerCommandSet;
     * onConnectionEstablishedFailed empties it so a failed attempt leaves nothing behind.
     */
    ArrayList<CommandSet.CommandSetType> mCommandSetsToRegister = new ArrayList<>();
    /**
     * Mask registered for the FEATURE type without any device read; readCommandSet passes its
     * current value straight to registerCommandSet.
     */
    long mFeatureCommandSet = 0;
    /**
     * Merge of all registered command sets; check() consults it and answers false while it is
     * null.
     */
    private CommandSet mCommandSet;

    Context mContext;

    private BluetoothDevice mBluetoothDevice;
    /**
     * Upper-case form of the device address; part of the broadcast prefix and compared
     * case-insensitively with ACL events.
     */
    String mBluetoothDeviceAddress;
    /**
     * Key under which device values are cached in the config data manager; change it only through
     * setBluetoothDeviceName so cached values of the old name get cleared.
     */
    protected String mBluetoothDeviceName;
    /**
     * Filled across the 12-byte and 16-byte secure-connect replies (major and minor, then uuid)
     * and then used to look up the device name.
     */
    private IBeaconData mSecureIBeaconData;
    /**
     * Read by the GATT callbacks while loadProfiles and unloadProfiles change it; the
     * copy-on-write list lets those loops iterate a snapshot without locking.
     */
    volatile List<AbstractProfile> mProfiles;

    /**
     * One entry per pending request; several entries for the same non-notify action are answered
     * oldest first, because lookup returns the first match and onResponse removes it.
     */
    private List<ResponseListenerItem> mResponseListenerItems = new ArrayList<>();

    private ConnectionListener mOnConnectionListener;
    private OfflineConnectionCallback mOfflineConnectionCallback;

    /**
     * Set when the last command set is registered and cleared when the disconnect broadcast is
     * received; isReady and pairing notifications depend on it.
     */
    private boolean mReady;
    /**
     * Guards the single automatic reconnect in onConnectionStateChange; set when it is tried,
     * cleared by the next ordinary disconnect or by the disconnection timeout.
     */
    private boolean mReconnected;
    /**
     * Connection timeout in milliseconds; 0 means no timeout is scheduled.
     */
    private int mConnectionTimeout;

    /**
     * False while a GATT operation is outstanding; each completion callback sets it back to true
     * before calling doNextRequest, and disconnect clears it so nothing new starts.
     */
    private volatile boolean mIsQueueReadyForNextRequest;
    /**
     * Group id of the last started queue item, or null. While it is set, doNextRequest starts only
     * items of the same group; onResponse, registerCommandSet and onServicesDiscovered release it.
     */
    protected String mActiveQueueGroup;
    /**
     * Pending requests; doRequest appends or, for the active group, inserts at the head, and
     * doNextRequest removes from the head.
     */
    private List<RequestQueueItem> mRequestQueue = Collections.synchronizedList(new ArrayList<RequestQueueItem>());

    /**
     * Full 32-digit hex key kept between the two key-part writes of writeSecureKey.
     */
    private String mTempSecureKey;
    /**
     * First 8 bytes of a 12-byte secure-connect reply, later joined with the device's MAC to form
     * a 14-byte challenge.
     */
    private byte[] mFirstChallengePart;
    /**
     * Last 10 bytes of the SHA-1 hash, held until the device acknowledges the first part.
     */
    private byte[] mSecondHashPart;

    /**
     * Main-looper handler that runs both timeout runnables; resetConnectionTimeout removes both
     * from it.
     */
    private Handler mConnectionTimeoutHandler;
    private BroadcastReceiverWelnovanConfig mBroadcastReceiver;

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        // Notifications are not replies to a queued operation, so this callback leaves queue
        // readiness untouched; the first profile that returns an intent handles it and the rest
        // are skipped.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {
            BlkiLog.debug("onCharacteristicChanged()");

            Intent intent = null;
            for (AbstractProfile profile : mProfiles) {
                if ((intent = profile.onCharacteristicChanged(gatt, characteristic)) != null) {
                    break;
                }
            }

            if (intent != null) {
                broadcastUpdate(intent);
            }
        }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic,
                int status) {
            BlkiLog.debug("onCharacteristicRead(): uuid=" + characteristic.getUuid() + " status= " + status);
            // Readiness is restored before the profiles run so the doNextRequest below can start
            // the next item. The profile's intent goes out as an asynchronous broadcast, so the
            // next GATT operation may already be running when the listener hears this reply.
            mIsQueueReadyForNextRequest = true;
            BlkiLog.verbose("onCharacteristicRead: readyForNextRequest");

            Intent intent = null;
            for (AbstractProfile profile : mProfiles) {
                if ((intent = profile.onCharacteristicRead(gatt, characteristic, status)) != null) {
                    break;
                }
            }

            if (intent != null) {
                broadcastUpdate(intent);
            }

            // Passing the active group lets a locked group continue with its next item; with no
            // group active it behaves like doNextRequest().
            doNextRequest(mActiveQueueGroup);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic,
                int status) {
            BlkiLog.debug("onCharacteristicWrite(): uuid=" + characteristic.getUuid() + " status=" + status);
            mIsQueueReadyForNextRequest = true;
            BlkiLog.verbose("onCharacteristicWrite: readyForNextRequest");

            // A write can complete with no cached value, so the value is logged only when present.
            if (characteristic.getValue() != null) {
                BlkiLog.verbose("onCharacteristicWrite(): value=" + Util.dataToHexString(characteristic.getValue()));
            }

            Intent intent = null;
            for (AbstractProfile profile : mProfiles) {
                if ((intent = profile.onCharacteristicWrite(gatt, characteristic, status)) != null) {
                    break;
                }
            }

            if (intent != null) {
                broadcastUpdate(intent);
            }

            doNextRequest(mActiveQueueGroup);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BlkiLog.debug("onConnectionStateChange(): newState=%s status=%s welnovan=%s", newState, status, mBluetoothDeviceName);
            // Any state change, connected or not, cancels both pending timeouts so neither fires
            // after the real outcome arrived.
            resetConnectionTimeout();

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = CONNECTED;

                // Attempts to discover services after successful connection.
                BlkiLog.debug("Connected to GATT server.");

                // Starts the service discovery
                try {
                    // A short pause before discoverServices; it runs on the GATT callback thread
                    // and blocks it meanwhile.
                    BlkiLog.debug("throttle service discovery. 1000 ms remaining.");
                    Thread.sleep(100);
                    gatt.discoverServices();
                } catch (InterruptedException e) {
                    BlkiLog.error("sleep interrupted");
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The disconnection timeout may already have closed the connection and broadcast
                // the disconnect; returning here keeps the listener from hearing it twice.
                if (mConnectionState == DISCONNECTED) {
                    BlkiLog.warn("Already disconnected by timeout");
                    return;
                }

                mConnectionState = DISCONNECTED;

                // connection errors after which a single reconnect is attempted
                if (!mReconnected && (status == 257
                        || status == 62
                        || status == 133)) {
                    // Only the first drop with one of these three statuses is retried: the old
                    // GATT is closed, mReconnected is set, a fresh timeout starts and a new GATT
                    // object replaces the field. If the retried link drops with such a status
                    // again, mReconnected is still true and the ordinary disconnect path below
                    // runs.
                    BlkiLog.warn("Disconnected: error=%d => close gatt and try to reconnect", status);

                    // try to reconnect
                    gatt.close();
                    mReconnected = true;

                    startConnectionTimeout();
                    mBluetoothGatt = gatt.getDevice().connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
                    return;
                }

                // Ordinary disconnect: close() releases the GATT and the profiles, the broadcast
                // makes the receiver notify the listener and unregister, and the queue stays
                // blocked until the next connection.
                mReconnected = false;
                close();
                broadcastUpdate(ACTION_DID_DISCONNECT_DEVICE);
                BlkiLog.verbose("onConnectionStateChange: NOT readyForNextRequest");
                mIsQueueReadyForNextRequest = false;
                BlkiLog.debug("Disconnected from GATT server");
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                BluetoothGattDescriptor descriptor,
                int status) {
            BlkiLog.debug("onDescriptorWrite(): status=" + status);
            mIsQueueReadyForNextRequest = true;
            BlkiLog.verbose("onDescriptorWrite: readyForNextRequest");

            // Descriptor writes only enable notifications; profiles answer with a handled flag
            // rather than an intent, so nothing is broadcast.
            for (AbstractProfile profile : mProfiles) {
                if (profile.onDescriptorWrite(gatt, descriptor, status)) {
                    break;
                }
            }

            doNextRequest(mActiveQueueGroup);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            BlkiLog.debug("onMtuChanged(): mtu=%d status=%d", mtu, status);
            mIsQueueReadyForNextRequest = true;
            BlkiLog.verbose("onMtuChanged: readyForNextRequest");

            // Hook for subclasses; the base version ignores the result.
            onRequestMtu(mtu, status);

            doNextRequest(mActiveQueueGroup);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            BlkiLog.debug("onReadRemoteRssi(): value=%d status=%d", rssi, status);
            mIsQueueReadyForNextRequest = true;
            BlkiLog.verbose("onReadRemoteRssi: readyForNextRequest");

            // Turns the RSSI into an ACTION_REQUEST_DONE broadcast so it flows through the same
            // path as BPP replies.
            onReadRssi(rssi, status);

            doNextRequest(mActiveQueueGroup);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BlkiLog.debug("onServicesDiscovered");

                // Clearing drops any requests queued before discovery, so setup starts on an
                // empty, unlocked queue; readiness is set so the chain started by the ready
                // broadcast can run.
                if (loadProfiles(gatt.getServices())) {
                    mRequestQueue.clear();
                    mActiveQueueGroup = null;
                    BlkiLog.debug("onServicesDiscovered: readyForNextRequest");
                    mIsQueueReadyForNextRequest = true;
                    broadcastUpdate(ACTION_WELNOVAN_DEVICE_IS_READY);
                    return;
                }

                BlkiLog.error("onServicesDiscovered: welnovan profile missing");
            }

            // Reached when discovery failed or the settings profile was missing; partly loaded
            // profiles are dropped and the error broadcast ends in a disconnect with
            // InternalError.
            BlkiLog.warn("onServicesDiscovered received: " + status);
            unloadProfiles();
            broadcastUpdate(ACTION_ERROR_LOADING_SERVICES);
        }
    };

    /**
     * Filled from the firmware read during setup; getType, getSubType and the is...() checks read
     * its TYPE, so before setup they report the V_UNKNOWN entry. HARDWARE stays empty until the
     * hardware read succeeds.
     */
    public Firmware FIRMWARE = Firmware.V_UNKNOWN;
    public String HARDWARE = "";

    /*********************  Construction and Preparation ***********************/

    Welnovan(Context ctx, BluetoothDevice bluetoothDevice) {
        // Rejects devices without an address, because the address builds the broadcast prefix. The
        // adapter can be null when no BluetoothManager exists, in which case connect() later
        // refuses; the name parsed from the advertised name may be null and is then generated
        // after the firmware read.
        if (bluetoothDevice.getAddress() == null || bluetoothDevice.getAddress().isEmpty()) {
            throw new IllegalArgumentException("Device Address is null or empty.");
        }

        mContext = ctx;
        mBluetoothAdapter = getBluetoothAdapter();
        mBluetoothDevice = bluetoothDevice;
        mConnectionTimeoutHandler = new Handler(Looper.getMainLooper());

        mBluetoothDeviceAddress = mBluetoothDevice.getAddress().toUpperCase();
        setBluetoothDeviceName(Util.parseWelnovanId(mBluetoothDevice.getName()));
        mProfiles = new CopyOnWriteArrayList<>();

        BlkiLog.debug("new welnovan created with address=" + mBluetoothDeviceAddress);
    }

    /**
     * The four SDK actions are registered behind the per-device prefix; ACL_CONNECTED is a system
     * action and is matched unprefixed.
     */
    private void addActions(IntentFilter intentFilter, String appId) {
        intentFilter.addAction(appId + ACTION_DID_DISCONNECT_DEVICE);
        intentFilter.addAction(appId + ACTION_WELNOVAN_DEVICE_IS_READY);
        intentFilter.addAction(appId + ACTION_REQUEST_DONE);
        intentFilter.addAction(appId + ACTION_ERROR_LOADING_SERVICES);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
    }

    /**
     * For notify actions an existing listener is replaced so at most one waits for notifications;
     * for other actions duplicates are appended. Example: two readTxPower calls give two entries,
     * the first reply goes to the first listener and removes it, the second reply to the second.
     */
    private void addResponseListener(ResponseListener responseListener, WelnovanAction action) {
        if (responseListener == null) {
            throw new NullPointerException("ResponseListener must not be null");
        }

        if (action == null) {
            throw new NullPointerException("WelnovanAction must not be null");
        }

        if (action.isNotify()) {
            ResponseListenerItem responseListenerItem = getResponseListenerItem(action);
            if (responseListenerItem != null) {
                removeResponseListener(action);
            }
        }

        mResponseListenerItems.add(new ResponseListenerItem(responseListener, action));
    }

    /**
     * Prefixes the payload with a 1 byte, e.g. {0x05} becomes {0x01, 0x05}. The response parsers
     * for these actions read write replies from offset 1 for this reason, while actions written
     * without the flag (battery type, delayed disconnect, current connection parameter) are parsed
     * from offset 0.
     */
    private byte[] addSaveToFlash(byte[] dataArray) {
        byte[] array = new byte[1];
        array[0] = (byte) 1;
        return Util.concatByteArrays(array, dataArray);
    }

    private void broadcastUpdate(final String action) {
        broadcastUpdate(new Intent(action));
    }

    /**
     * The device name is the cache key, so nothing can be cleared while it is null.
     */
    private void clearWelnovanData(boolean clearAll) {
        if (mBluetoothDeviceName != null) {
            WelnovanController.getInstance().getConfigDataManager().clearDeviceValues(mBluetoothDeviceName, clearAll);
        }
    }

    /**
     * After using a given LE device, the app must call this method to ensure resources are
     * released properly.
     */
    private void close() {
        // Blocks the calling thread for 200 ms after closing the GATT, then drops the reference so
        // connect() creates a new one, and clears the profiles.
        if (mBluetoothGatt == null) {
            return;
        }

        BlkiLog.debug("close() GATT");

        mBluetoothGatt.close();
        try {
            BlkiLog.debug("close() sleep 200 ms.");
            Thread.sleep(200);
        } catch (InterruptedException e) {
            BlkiLog.warn("close() ERROR: Sleep was interrupted.");
        }

        mBluetoothGatt = null;

        unloadProfiles();
    }

    /**
     * Starts the next item only when no group holds the queue, since a null group never equals an
     * active one.
     */
    private void doNextRequest() {
        doNextRequest(null);
    }

    /**
     * Synchronized so callbacks from the GATT thread and calls from the app cannot start two
     * operations at once. Checks in order: something queued, no operation outstanding, queue not
     * held by another group. Example: during setup the group is ACTION_WELNOVAN_DEVICE_IS_READY,
     * so a readTxPower queued meanwhile waits here until the group is released.
     */
    private synchronized void doNextRequest(String requestGroup) {
        BlkiLog.debug("doNextRequest: requestGroup=" + requestGroup);

        if (mRequestQueue.isEmpty()) {
            BlkiLog.debug("doNextRequest: nothing to do");
            return;
        }

        if (!mIsQueueReadyForNextRequest) {
            BlkiLog.debug("doNextRequest: notReadyForNextRequest");
            return;
        }

        if (mActiveQueueGroup != null && !mActiveQueueGroup.equals(requestGroup)) {
            BlkiLog.warn("doNextRequest: request group (%s) is running => Queue is locked", mActiveQueueGroup);
            return;
        }

        BlkiLog.verbose("doNextRequest: set readyForNextRequest to false");
        // Cleared before the operation is started so a fast completion callback cannot race the
        // start of a second one.
        mIsQueueReadyForNextRequest = false;

        RequestQueueItem item = mRequestQueue.remove(0);

        BlkiLog.verbose("doNextRequest: queueGroup: %s => %s", mActiveQueueGroup, item.getGroupId());
        // The started item's group, possibly null, now holds the queue.
        mActiveQueueGroup = item.getGroupId();

        // If the operation could not start no callback will come, so startRequestError restores
        // readiness and reports the failure.
        if (!startRequest(item)) {
            startRequestError(item);
        }
    }

    /**
     * Releases any group and tries the next item; called when a response finished or when an
     * ENABLE_NOTIFICATION item failed to start.
     */
    protected void continueRequestQueue() {
        BlkiLog.verbose("continueRequestQueue: readyForNextRequest");

        mActiveQueueGroup = null;

        doNextRequest();
    }

    private ResponseListener getResponseListener(WelnovanAction action) {
        ResponseListenerItem responseListenerItem = getResponseListenerItem(action);

        if (responseListenerItem != null) {
            return responseListenerItem.getResponseListener();
        }

        return null;
    }

    /**
     * The cloud value comes first; the offline callback is asked only when the cloud has none. A
     * null result makes writeSecureSessionHash fail, ending setup with AuthenticationFailed.
     */
    private String getSecureKey() {
        String secureKey = getWelnovanData().getWelnovanSecureKey().getCloudValue();

        if (secureKey == null && mOfflineConnectionCallback != null) {
            secureKey = mOfflineConnectionCallback.onConnectionGetSecureKey();
            BlkiLog.debug("getSecureKey: value by callback is %s", secureKey == null ? "null" : "ok");
        }

        return secureKey;
    }

    public String getBluetoothDeviceName() {
        return mBluetoothDeviceName;
    }

    private BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            BlkiLog.error("Unable to initialize BluetoothManager.");
            return null;
        }
        return bluetoothManager.getAdapter();
    }

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    private BluetoothGattService getBluetoothGattService(UUID serviceUUID) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            BlkiLog.error("BluetoothAdapter not initialized");
            return null;
        }
        return mBluetoothGatt.getService(serviceUUID);
    }

    /**
     * Returns null when not CONNECTED, when the service is absent (all discovered services are
     * then logged) or when the characteristic is absent; startRequest treats null as a failed
     * start.
     */
    private BluetoothGattCharacteristic getCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        if (mConnectionState != CONNECTED) {
            BlkiLog.error("Bluetooth Device is not connected");
            return null;
        }

        BluetoothGattService bluetoothGattService = getBluetoothGattService(serviceUUID);

        if (bluetoothGattService == null) {
            BlkiLog.error("Service with UUID " + serviceUUID + " not found!");

            List<BluetoothGattService> services = mBluetoothGatt.getServices();

            BlkiLog.error("Services count=%d", services.size());

            for (BluetoothGattService service : services) {
                BlkiLog.error("Service found instead: %s", service);
            }

            return null;
        }

        BluetoothGattCharacteristic characteristic = bluetoothGattService.getCharacteristic(characteristicUUID);

        if (characteristic == null) {
            BlkiLog.error("Characteristic with UUID " + characteristicUUID + " not found!");
        }

        return characteristic;
    }

    /**
     * The data set is keyed by the current device name, so after setBluetoothDeviceName a call
     * returns a different set.
     */
    public WelnovanData getWelnovanData() {
        return WelnovanController.getInstance().getConfigDataManager().getWelnovanData(mBluetoothDeviceName, true);
    }

    public int getConnectionTimeout() {
        return mConnectionTimeout;
    }

    /**
     * Notifications are decoded only for InitiatePairing; any other action ends in
     * CommandNotSupported, which onResponse passes to the listener's onError.
     */
    protected WelnovanDataItem<?> getNotification(WelnovanAction action, byte[] data) throws ResponseException {
        switch (action) {
            case InitiatePairing:
                return getNotificationInitiatePairing(data);
            default:
                break;
        }

        throw new ResponseException(ResponseStatus.CommandNotSupported);
    }

    private WelnovanDataItem<?> getNotificationInitiatePairing(byte[] data) {
        BlkiLog.debug("getNotificationInitiatePairing: data=" + Util.dataToHexString(data));
        
        WelnovanDataItem<Boolean> dataItem = new WelnovanDataItem<>(null, Boolean.class);
        // First byte read as unsigned; any non-zero value means true. A fresh item is built
        // instead of one from getWelnovanData, so nothing is cached for the device.
        boolean value = Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, data) != 0;
        dataItem.setDeviceValue(value, true);
        return dataItem;
    }

    /**
     * Example: "0000b001-0a" gives the prefix "0000b001"; "00002a19" has no "-" and is used whole.
     * The first loaded profile owning a characteristic with that prefix wins; null when profiles
     * are not loaded or none matches.
     */
    private AbstractProfile getProfileByAction(String action) {
        BlkiLog.debug("getProfileByAction() action= " + action);

        if (mProfiles == null || mProfiles.isEmpty()) {
            BlkiLog.debug("Profiles are not loaded. mProfiles=%s", String.valueOf(mProfiles));
            return null;
        }

        String uuidPrefix = action.split("-")[0];
        BlkiLog.debug("getProfileByAction() uuidPrefix= " + uuidPrefix);

        for (AbstractProfile profile : mProfiles) {
            if (profile.hasCharacteristic(uuidPrefix)) {
                return profile;
            }
        }

        return null;
    }

    /**
     * The write flag selects the byte offset inside each parser. WriteLEDMode returns no item, so
     * its listener gets a response with a null item; unknown actions throw CommandNotSupported.
     */
    protected WelnovanDataItem<?> getResponse(WelnovanAction action, byte[] data) throws ResponseException {
        boolean write = action.isWriteAction();
        BlkiLog.debug("getResponse: welnovanAction=%1$s, write=%2$s", action.toString(), write);
        
        switch (action) {
        	case ReadRssi:
        		return getResponseRssi(write, data);
            case ReadSecureConnect:
            case WriteSecureConnect:
                return getResponseSecureConnect(write, data);
            case ReadDelayedDisconnect:
            case WriteDelayedDisconnect:
                return getResponseDelayedDisconnect(write, data);
            case ReadCurrentConnectionParameter:
            case WriteCurrentConnectionParameter:
                return getResponseCurrentConnectionParameter(write, data);
            case ReadConnectionParameterDelay:
            case WriteConnectionParameterDelay:
                return getResponseConnectionParameterDelay(write, data);
            case ReadDelayedConnectionParameter:
            case WriteDelayedConnectionParameter:
                return getResponseDelayedConnectionParameter(write, data);
            case ReadAdvertisingChannels:
            case WriteAdvertisingChannels:
                return getResponseAdvertisingChannels(write, data);
            case ReadInitialAdvertisingInterval:
            case WriteInitialAdvertisingInterval:
                return getResponseInitialAdvertisingInterval(write, data);
            case ReadDelayedAdvertisingInterval:
            case WriteDelayedAdvertisingInterval:
                return getResponseDelayedAdvertisingInterval(write, data);
            case ReadAdvertisingUpdateDelay:
            case WriteAdvertisingUpdateDelay:
                return getResponseAdvertisingUpdateDelay(write, data);
            case ReadLimitedAdvertising:
            case WriteLimitedAdvertising:
                return getResponseLimitedAdvertising(write, data);
            case ReadTxPower:
            case WriteTxPower:
                return getResponseTxPower(write, data);
            case SystemReset:
                return getResponseSystemReset(write, data);
            case ResetStateCounter:
            case ReadStateCounter:
            	return getResponseStateCounter(write, data);
            case ReadRTC:
            case SyncRTC:
            	return getResponseRTC(write, data);
            case ReadBatteryType:
            case WriteBatteryType:
                return getResponseBatteryType(write, data);
            case ReadBatteryLevel:
                return getResponseBatteryLevel(write, data);
            case ReadEnergySaveSettings:
            case WriteEnergySaveSettings:
                return getResponseEnergySave(write, data);
            case WriteLEDMode:
                return null;
            case ReadTemperature:
            case WriteTemperature:
                return getResponseTemperature(write, data);
            default:
                break;
        }

        throw new ResponseException(ResponseStatus.CommandNotSupported);
    }

    /**
     * One byte; a write reply carries the save-to-flash flag first, so the channel mask is at
     * index 1.
     */
    private WelnovanDataItem<?> getResponseAdvertisingChannels(boolean write, byte[] data) {
        int value = write ? data[1] : data[0];

        BlkiLog.debug("getResponseAdvertisingChannels: data=" + Util.dataToHexString(data));
        
        final WelnovanDataItem<Integer> welnovanDataItem = getWelnovanData().getWelnovanAdvertisingChannels();
        welnovanDataItem.setDeviceValue(value, write);

        return welnovanDataItem;
    }

    /**
     * Unsigned 16-bit value at offset 1 for write replies (after the flash flag) and 0 for reads;
     * the other interval and delay parsers below use the same pattern.
     */
    private WelnovanDataItem<?> getResponseAdvertisingUpdateDelay(boolean write, byte[] data) {
        int value = Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, data, write ? 1 : 0);

        BlkiLog.debug("getResponseAdvertisingUpdateDelay: data=" + Util.dataToHexString(data));

        WelnovanDataItem<Integer> welnovanDataItem = getWelnovanData().getWelnovanAdvertisingUpdateDelay();
        welnovanDataItem.setDeviceValue(value, write);

        return welnovanDataItem;
    }

    /**
     * One unsigned byte read from a plain characteristic, never written.
     */
    private WelnovanDataItem<?> getResponseBatteryLevel(boolean write, byte[] data) {
        int value = Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, data);

        BlkiLog.debug("getResponseBatteryLevel: data=" + Util.dataToHexString(data));
        
        final WelnovanDataItem<Integer> welnovanDataItem = getWelnovanData().getWelnovanBatteryLevel();
        welnovanDataItem.setDeviceValue(value, write);

        return welnovanDataItem;
    }

    private WelnovanDataItem<?> getResponseBatteryType(boolean write, byte[] data) {
        int value = Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, data);

        BlkiLog.debug("getResponseBatteryType: data=" + Util.dataToHexString(data));

        WelnovanDataItem<Integer> welnovanDataItem = getWelnovanData().getWelnovanBatteryType();
        welnovanDataItem.setDeviceValue(value, write);

        return welnovanDataItem;
    }

    private WelnovanDataItem<?> getResponseConnectionParameterDelay(boolean write, byte[] data) {
        int value = Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, data, write ? 1 : 0);

        BlkiLog.debug("getResponseConnectionParameterDelay: data=" + Util.dataToHexString(data));

        WelnovanDataItem<Integer> welnovanDataItem = getWelnovanData().getWelnovanConnectionParameterDelay();
        welnovanDataItem.setDeviceValue(value, write);

        return welnovanDataItem;
    }

    /**
     * A write reply holds four unsigned 16-bit values (interval min, interval max, latency,
     * timeout at offsets 0, 2, 4, 6) and goes into a new item not stored with the device data. A
     * read reply holds three (interval, latency, timeout at 0, 2, 4) and is stored. A reply too
     * short throws and becomes InvalidDataFormatOrRange.
     */
    private WelnovanDataItem<?> getResponseCurrentConnectionParameter(boolean write, byte[] data) throws ResponseException {
        BlkiLog.debug("getResponseCurrentConnectionParameter: data=%s", Util.dataToHexString(data));

        try {
            if (write) {
                ConnectionParameter connectionParameter = new ConnectionParameter();
                connectionParameter.setIntervalMin(Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, data));
                connectionParameter.setIntervalMax(Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, data, 2));
                connectionParameter.setLatency(Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, data, 4));
                connectionParameter.setTimeout(Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, data, 6));

                WelnovanDataItem<ConnectionParameter> welnovanDataItem = new WelnovanDataItem<>(null, ConnectionParameter.class);
                welnovanDataItem.setDeviceValue(connectionParameter, true);
                return welnovanDataItem;
            }

            CurrentConnectionParameter connectionParameter = new CurrentConnectionParameter();
            connectionParameter.setInterval(Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, data));
            connectionParameter.setLatency(Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, data, 2));
            connectionParameter.setTimeout(Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, data, 4));

            WelnovanDataItem<CurrentConnectionParameter> welnovanDataItem = getWelnovanData().getWelnovanCurrentConnectionParameter();
            welnovanDataItem.setDeviceValue(connectionParameter, false);
            return welnovanDataItem;
        } catch (Exception e) {
            throw new ResponseException(ResponseStatus.InvalidDataFormatOrRange);
        }
    }

    private WelnovanDataItem<?> getResponseDelayedAdvertisingInterval(boolean write, byte[] data) {
        int value = Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, data, write ? 1 : 0);

        BlkiLog.debug("getResponseDelayedAdvertisingInterval: data=" + Util.dataToHexString(data));
        
        final WelnovanDataItem<Integer> welnovanDataItem = getWelnovanData().getWelnovanDelayedAdvertisingInterval();
        welnovanDataItem.setDeviceValue(value, write);

        return welnovanDataItem;
    }

    /**
     * Same four-value layout as a current-parameter write, shifted by one byte for the
     * save-to-flash flag on write replies: a 9-byte write reply reads its values from offsets 1,
     * 3, 5 and 7.
     */
    private WelnovanDataItem<?> getResponseDelayedConnectionParameter(boolean write, byte[] data) throws ResponseException {
        BlkiLog.debug("getResponseDelayedConnectionParameter: data=%s", Util.dataToHexString(data));
        int offset = write ? 1 : 0;

        try {
            ConnectionParameter connectionParameter = new ConnectionParameter();
            connectionParameter.setIntervalMin(Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, data, offset));
            connectionParameter.setIntervalMax(Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, data, offset + 2));
            connectionParameter.setLatency(Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, data, offset + 4));
            connectionParameter.setTimeout(Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, data, offset + 6));

            WelnovanDataItem<ConnectionParameter> welnovanDataItem = getWelnovanData().getWelnovanDelayedConnectionParameter();
            welnovanDataItem.setDeviceValue(connectionParameter, write);
            return welnovanDataItem;
        } catch (Exception e) {
            throw new ResponseException(ResponseStatus.InvalidDataFormatOrRange);
        }
    }

    /**
     * Signed 16-bit at offset 0 for both reads and writes, matching writeDelayedDisconnect, which
     * sends no flash flag.
     */
    private WelnovanDataItem<?> getResponseDelayedDisconnect(boolean write, byte[] data) {
        int value = Util.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, data);

        BlkiLog.debug("getResponseDelayedDisconnect: data=" + Util.dataToHexString(data));
        
        final WelnovanDataItem<Integer> welnovanDataItem = getWelnovanData().getWelnovanDelayedDisconnect();
        welnovanDataItem.setDeviceValue(value, write);

        return welnovanDataItem;
    }

    /**
     * Byte 0 carries two flags (bit 0 state, bit 1 button switch), byte 1 the interval and byte 2
     * the duration, the layout writeEnergySaveSettings sends. A reply shorter than three bytes
     * throws and becomes InvalidDataFormatOrRange. Example {0x03, 0x0A, 0x05}: state and button
     * switch on, interval 10, duration 5.
     */
    private WelnovanDataItem<?> getResponseEnergySave(boolean write, byte[] data) throws ResponseException {
        try {
            EnergySaveSettings energySaveSettings = new EnergySaveSettings();
            energySaveSettings.setState((data[0] & 0x01) == 0x01);
            energySaveSettings.setButtonSwitch((data[0] & 0x02) == 0x02);
            energySaveSettings.setInterval(data[1]);
            energySaveSettings.setDuration(data[2]);

            WelnovanDataItem<EnergySaveSettings> welnovanDataItem = getWelnovanData().getWelnovanEnergySave();
            welnovanDataItem.setDeviceValue(energySaveSettings, write);
            return welnovanDataItem;
        } catch (Exception e) {
            throw new ResponseException(ResponseStatus.InvalidDataFormatOrRange);
        }
    }

    private WelnovanDataItem<?> getResponseInitialAdvertisingInterval(boolean write, byte[] data) {
        int value = Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, data, write ? 1 : 0);

        BlkiLog.debug("getResponseInitialAdvertisingInterval: data=" + Util.dataToHexString(data));
        
        final WelnovanDataItem<Integer> welnovanDataItem = getWelnovanData().getWelnovanInitialAdvertisingInterval();
        welnovanDataItem.setDeviceValue(value, write);

        return welnovanDataItem;
    }

    private WelnovanDataItem<?> getResponseLimitedAdvertising(boolean write, byte[] data) {
        int value = Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, data, write ? 1 : 0);

        BlkiLog.debug("getResponseConnectionParameterDelay: data=" + Util.dataToHexString(data));

        WelnovanDataItem<Integer> welnovanDataItem = getWelnovanData().getWelnovanLimitedAdvertising();
        welnovanDataItem.setDeviceValue(value, write);

        return welnovanDataItem;
    }

    /**
     * Linear search that returns the first, i.e. oldest, listener for the action.
     */
    private ResponseListenerItem getResponseListenerItem(WelnovanAction action) {
        ResponseListenerItem item;
        for (int i = 0; i < mResponseListenerItems.size(); i++) {
            item = mResponseListenerItems.get(i);
            if (item.getWelnovanAction().equals(action)) {
                return item;
            }
        }

        return null;
    }
    
    /**
     * The reply is an unsigned 32-bit count of seconds since 2000-01-01 00:00:00 UTC, added to a
     * calendar set to that instant. Example: 86400 gives 2000-01-02 00:00:00 UTC.
     */
    private WelnovanDataItem<?> getResponseRTC(boolean write, byte[] data) {
        BlkiLog.debug("getResponseRTC: data=" + Util.dataToHexString(data));

        int secondsSinceY2000 = Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, data);

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.getDefault());
        calendar.set(2000, 0, 1, 0, 0, 0);

        BlkiLog.debug("onReadWelnovanRTC: time2000=%s", String.format(Locale.getDefault(), "%1$tb %1$td %1$tY at %1$tH:%1$tM:%1$tS", calendar));

        // adds seconds since y2000 to given date
        calendar.add(Calendar.SECOND, secondsSinceY2000);

        BlkiLog.debug("onReadWelnovanRTC: dateTimeSeconds=%s", secondsSinceY2000);
        BlkiLog.debug("onReadWelnovanRTC: time=%s", String.format(Locale.getDefault(), "%1$tb %1$td %1$tY at %1$tH:%1$tM:%1$tS", calendar));
        
        final WelnovanDataItem<Calendar> welnovanDataItem = getWelnovanData().getWelnovanRTC();
        welnovanDataItem.setDeviceValue(calendar, write);

        return welnovanDataItem;
    }

    /**
     * Reads back the signed byte that onReadRssi packed the RSSI into, so -60 arrives as -60.
     */
    private WelnovanDataItem<?> getResponseRssi(boolean write, byte[] data) {
        short value = (short) Util.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, data);

        BlkiLog.debug("getResponseRssi: data=" + Util.dataToHexString(data));

        final WelnovanDataItem<Short> rssi = getWelnovanData().getWelnovanRssi();
        rssi.setDeviceValue(value, write);

        return rssi;
    }

    /**
     * A write reply counts as on only for the exact 11-byte on payload; a read reply counts as on
     * when it is 7 bytes with bit 0 of the first byte clear. Any other length reads as off.
     */
    private WelnovanDataItem<?> getResponseSecureConnect(boolean write, byte[] data) {
        boolean isOn;

        if (write) {
            isOn = data.length == 11 && Util.dataToHexString(data).equals(SETTING_WELNOVAN_SECURE_CONNECT_MODE_ON);
        } else {
            isOn = data.length == 7 && (data[0] & 0x01) == 0x00;
        }

        BlkiLog.debug("getResponseSecureConnect: data=" + Util.dataToHexString(data));

        final WelnovanDataItem<Boolean> welnovanDataItem = getWelnovanData().getWelnovanSecureConnect();
        welnovanDataItem.setDeviceValue(isOn, write);

        return welnovanDataItem;
    }

    /**
     * The layout depends on the reply length: 4 bytes hold one unsigned 32-bit reset count; 6
     * bytes hold resets, connections and authenticated connections as three 16-bit values from
     * byte pairs; 10 bytes add factory resets and watchdog resets. Any other length leaves a
     * StateCounter with its defaults.
     */
    private WelnovanDataItem<?> getResponseStateCounter(boolean write, byte[] data) {
    	final StateCounter stateCounter = new StateCounter();
    	
    	if (data.length == 4) {
            int resets = Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, data);
            stateCounter.setResets(resets);
            BlkiLog.debug("getResponseStateCounter: resets=%s", stateCounter.getResets());
        } else if (data.length == 6 || data.length == 10) {
        	stateCounter.setResets(Util.unsignedBytesToInt(data[1], data[0]));
        	BlkiLog.debug("getResponseStateCounter: resets=%s", stateCounter.getResets());
        	
        	stateCounter.setConnections(Util.unsignedBytesToInt(data[3], data[2]));
        	BlkiLog.debug("getResponseStateCounter: connections=%s", stateCounter.getConnections());
        	
        	stateCounter.setConnectionsAuthenticated(Util.unsignedBytesToInt(data[5], data[4]));
        	BlkiLog.debug("getResponseStateCounter: connectionsAuth=%s", stateCounter.getConnectionsAuthenticated());
        }
        
        if (data.length == 10) {
        	stateCounter.setFactoryResets(Util.unsignedBytesToInt(data[7], data[6]));
        	BlkiLog.debug("getResponseStateCounter: factoryResets=%s", stateCounter.getFactoryResets());
        	
        	stateCounter.setWatchdogRequests(Util.unsignedBytesToInt(data[9], data[8]));
        	BlkiLog.debug("getResponseStateCounter: watchdogResets=%s", stateCounter.getWatchdogResets());
        }
    	
        WelnovanDataItem<StateCounter> welnovanDataItem = getWelnovanData().getWelnovanStateCounter();
        welnovanDataItem.setDeviceValue(stateCounter, write);

        return welnovanDataItem;
    }

    /**
     * The first reply byte as a signed value: a flash reset reply 0xee arrives as -18, a reboot
     * reply 0x01 as 1. A fresh item is built, so nothing is cached for the device.
     */
    private WelnovanDataItem<?> getResponseSystemReset(boolean write, byte[] data) {
        BlkiLog.debug("getResponseSystemReset: data=" + Util.dataToHexString(data));

        WelnovanDataItem<Integer> welnovanDataItem = new WelnovanDataItem<>(null, Integer.class);
        welnovanDataItem.setDeviceValue((int) data[0], write);
        return welnovanDataItem;
    }

    /**
     * Signed 16-bit tenths: 235 becomes 23.5 and -50 becomes -5.0. Short.MIN_VALUE marks no value
     * and is mapped to Float.MIN_VALUE, the same marker writeTemperature accepts.
     */
    private WelnovanDataItem<?> getResponseTemperature(boolean write, byte[] data) {
        float value;

        short x10value = (short) Util.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, data);

        if (x10value != Short.MIN_VALUE) {
            value = (float) x10value / 10.0f;
        } else {
            value = Float.MIN_VALUE;
        }

        BlkiLog.debug("getResponseTemperature: data=" + Util.dataToHexString(data));

        WelnovanDataItem<Float> welnovanDataItem = getWelnovanData().getWelnovanTemperature();
        welnovanDataItem.setDeviceValue(value, write);

        return welnovanDataItem;
    }

    /**
     * One signed byte, after the flash flag on write replies; 0xFD reads as -3.
     */
    private WelnovanDataItem<?> getResponseTxPower(boolean write, byte[] data) {
        int offset = write ? 1 : 0;

        short value = (short) Util.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, data, offset);

        BlkiLog.debug("getResponseTxPower: data=" + Util.dataToHexString(data));

        WelnovanDataItem<Short> welnovanDataItem = getWelnovanData().getWelnovanTxPower();
        welnovanDataItem.setDeviceValue(value, write);

        return welnovanDataItem;
    }

    public WelnovanSubType getSubType() {
        return FIRMWARE.SUBTYPE;
    }

    /**
     * Subclasses override this to add their profiles; loadProfiles matches each discovered service
     * to the first profile in this list with the same service UUID.
     */
    protected List<AbstractProfile> getSupportedProfiles() {
        List<AbstractProfile> profiles = new ArrayList<>();
        /* common */
        profiles.add(new SettingsProfile());
        profiles.add(new DeviceInfoProfile());
        profiles.add(new BatteryServiceProfile());

        return profiles;
    }

    public WelnovanType getType() {
        return FIRMWARE.TYPE;
    }

    /**
     * All four conditions must hold: link connected, GATT open, profiles loaded and every command
     * set registered.
     */
    public boolean isReady() {
        return mConnectionState == CONNECTED && mBluetoothGatt != null && !mProfiles.isEmpty() && mReady;
    }

    public boolean isSensorBeacon() {
        return WelnovanType.SENSOR_BEACON.equals(FIRMWARE.TYPE);
    }

    public boolean isSmartBeacon() {
        return WelnovanType.SMART_BEACON.equals(FIRMWARE.TYPE);
    }

    public boolean isSmartKey() {
        return WelnovanType.SMART_KEY.equals(FIRMWARE.TYPE);
    }

    /**
     * The base class accepts any firmware type; an override returning false ends setup with
     * WrongWelnovanType.
     */
    protected boolean isTypeValid() {
        return true;
    }

    /**
     * Loads the supported profiles for the discovered services.
     *
     * @return true if the settings profile was found
     */
    private boolean loadProfiles(List<BluetoothGattService> services) {
        // Appends to mProfiles, which close and unloadProfiles empty beforehand. Example: services
        // settings, battery and one unknown give two profiles, one log line and true; without the
        // settings service the result is false and discovery counts as failed.
        if (services == null || services.isEmpty()) {
            BlkiLog.debug("loadProfiles(): No services");
            return false;
        }

        BlkiLog.debug("loading profiles, size=" + services.size());

        List<AbstractProfile> supportedProfiles = getSupportedProfiles();
        boolean hasSettingsProfile = false;

        for (BluetoothGattService service : services) {
            UUID uuid = service.getUuid();
            boolean found = false;

            for (AbstractProfile profile : supportedProfiles) {
                if (profile.getService().equals(uuid)) {
                    BlkiLog.debug("... load %s (%s)", profile.getClass().getSimpleName(), profile.getService().toString());
                    mProfiles.add(profile);

                    if (uuid.equals(SettingsProfile.UUID_SERVICE)) {
                        hasSettingsProfile = true;
                    }

                    found = true;
                    break;
                }
            }

            if (!found) {
                BlkiLog.debug("loadProfiles(): Unknown Service uuid=" + uuid);
            }
        }

        return hasSettingsProfile;
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     *
     * @return Return true if the connection is initiated successfully. The connection endResult
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    private boolean connect() {
        // Only starts from DISCONNECTED. An existing GATT object is reconnected, otherwise a new
        // LE GATT connection without auto-connect is created; both paths set up the timeout and
        // receiver. Success only means the attempt started; the outcome arrives in
        // onConnectionStateChange.
        BlkiLog.debug("connect");
        
        if (mConnectionState != DISCONNECTED) {
            BlkiLog.warn("Welnovan is still connected or connecting: state=" + mConnectionState);
            return false;
        }

        if (mBluetoothAdapter == null || TextUtils.isEmpty(mBluetoothDeviceAddress)) {
            BlkiLog.warn("BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Previously connected device. Try to reconnect.
        if (mBluetoothGatt != null) {
            BlkiLog.debug("Trying to use an existing mBluetoothGatt for connection.");
            if (mBluetoothGatt.connect()) {
                startConnectionTimeout();
                return true;
            }
            return false;
        }

        if (mBluetoothDevice == null) {
            BlkiLog.warn("Device not found. Unable to connect.");
            return false;
        }

        startConnectionTimeout();

        BlkiLog.debug("Trying to create a new connection.");
        mBluetoothGatt = mBluetoothDevice.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        return true;
    }

    public void syncRTC(ResponseListener responseListener) {
    	syncRTC(null, responseListener);
    }
    
    /**
     * Starts setup on the secure-connect characteristic inside the setup group; with no listener,
     * onReadSecureConnect alone handles the reply.
     */
    private void onConnected() {
        BlkiLog.debug("onConnected");

        readSecureConnect(ACTION_WELNOVAN_DEVICE_IS_READY, null);
    }

    /**
     * Forgets all command set progress so a later connection starts clean, then disconnects with
     * the given reason, which the listener receives in onDisconnected.
     */
    private void onConnectionEstablishedFailed(DisconnectReason disconnectReason) {
        BlkiLog.error("onConnectionEstablishedFailed");

        mFeatureCommandSet = 0;
        mCommandSetsToRegister.clear();
        mCommandSet = null;

        disconnect(disconnectReason);
    }

    /**
     * Runs once authentication passed or was not needed. FEATURE is first and is registered
     * without a read; the list is consumed only after the firmware and hardware reads succeed, at
     * the end of onReadDeviceHardware.
     */
    void onConnectionEstablished() {
        BlkiLog.debug("onConnectionEstablished");

        mCommandSetsToRegister.add(CommandSet.CommandSetType.FEATURE);
        mCommandSetsToRegister.add(CommandSet.CommandSetType.BLUETOOTH);
        mCommandSetsToRegister.add(CommandSet.CommandSetType.WELNOVAN);
        mCommandSetsToRegister.add(CommandSet.CommandSetType.SENSOR);

        BlkiLog.debug("onConnectionEstablished, types to register: %s", mCommandSetsToRegister.toString());

        readDeviceFirmware();
    }

    /**
     * An ACL connect for this device while a disconnect is pending changes the reported reason to
     * ConnectionNotAccessibleError; in any other state it is ignored.
     */
    private void onHiddenConnected() {
        if (mConnectionState == DISCONNECTING) {
            BlkiLog.warn("onHiddenConnected.warn: Connection may not be accessible!");
            mDisconnectReason = DisconnectReason.ConnectionNotAccessibleError;
        }
    }

    /**
     * Callback invoked when the Mtu has been changed.
     * @param mtu The new MTU size
     * @param status {@link BluetoothGatt#GATT_SUCCESS} if the operation succeeded.
     */
    protected void onRequestMtu(int mtu, int status) { }

    /**
     * Hook called right after requestConnectionPriority, since that call has no GATT completion
     * callback; changed is the call's return value.
     */
    protected void onRequestConnectionPriority(int priority, boolean changed) { }

    /**
     * The mask is an unsigned 32-bit value starting at byte 2 of the reply. A missing reply fails
     * setup with InternalError; the status is only logged.
     */
    void onReadCommandSet(CommandSet.CommandSetType commandSetType, byte[] data, byte status) {
        BlkiLog.info("onReadCommandSet: type=" + commandSetType + " status=" + status);

        if (data == null) {
            onConnectionEstablishedFailed(DisconnectReason.InternalError);
            return;
        }

        BlkiLog.debug("onReadCommandSet: data=" + Util.dataToHexString(data));

        long mask = Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, data, 2);
        registerCommandSet(commandSetType, mask);
    }

    /**
     * Each failure (no data, GATT error, unknown firmware, type rejected by isTypeValid) ends
     * setup with its own reason. The reply is decoded with the platform default charset.
     */
    private void onReadDeviceFirmware(byte[] data, byte status) {
        if (data == null) {
            BlkiLog.error("onReadFirmware: data is null");
            onConnectionEstablishedFailed(DisconnectReason.InternalError);
            return;
        }

        if (status != BluetoothGatt.GATT_SUCCESS) {
            BlkiLog.error("onReadFirmware: status is %s", ResponseStatus.from(status));
            onConnectionEstablishedFailed(DisconnectReason.InternalError);
            return;
        }
        
        String firmwareName = new String(data);
        FIRMWARE = Firmware.from(firmwareName);

        if (FIRMWARE.TYPE.equals(WelnovanType.UNKNOWN)) {
            BlkiLog.warn("onReadDeviceFirmware: Firmware is unknown (%s)", firmwareName);
            onConnectionEstablishedFailed(DisconnectReason.NoWelnovan);
            return;
        }

        BlkiLog.debug("onReadDeviceFirmware: firmware=%s", FIRMWARE.LONGNAME);

        if (!isTypeValid()) {
            BlkiLog.warn("onReadDeviceFirmware: Object Type != Firmware Type (objectType=%1$s, firmwareType=%2$s)", this
                    .getClass()
                    .getSimpleName(), FIRMWARE.TYPE.name());
            onConnectionEstablishedFailed(DisconnectReason.WrongWelnovanType);
            return;
        }

        BlkiLog.info("onReadDeviceFirmware: Firmware is OK. Device Type == Firmware Type (%s)", FIRMWARE.TYPE.name());

        // Without a name there is no cache key, so one is built from the firmware type index and
        // the address without colons, e.g. AA:BB:CC:DD:EE:FF ends in AABBCCDDEEFF.
        if (mBluetoothDeviceName == null) {
            BlkiLog.info("onReadDeviceFirmware: DeviceName is null. Create one.");
            setBluetoothDeviceName(String.format("blukii %cXXXXX %s", FIRMWARE.TYPE.getTypeIndex(), mBluetoothDeviceAddress.replace(":", "")));
        }

        // If FirmwareName on cloud is null or different from SDK
        // If user not in cloud the cloudValue is null => write to deviceValue!

        String cloudFirmwareName = getWelnovanData().getWelnovanFirmware().getCloudValue();

        // The firmware name is stored as a device value whenever it differs from the cloud value,
        // including when no cloud value exists.
        if (!FIRMWARE.NAME.equals(cloudFirmwareName)) {
            getWelnovanData().getWelnovanFirmware().setDeviceValue(FIRMWARE.NAME, true);
        }

        readDeviceHardware();
    }

    /**
     * Same checks as the firmware read; the text must also match REGEX_HARDWARE, otherwise setup
     * ends with NoWelnovan.
     */
    private void onReadDeviceHardware(byte[] data, byte status) {
        if (data == null) {
            BlkiLog.error("onReadHardware: data is null");
            onConnectionEstablishedFailed(DisconnectReason.InternalError);
            return;
        }

        if (status != BluetoothGatt.GATT_SUCCESS) {
            BlkiLog.error("onReadHardware: status is %s", ResponseStatus.from(status));
            onConnectionEstablishedFailed(DisconnectReason.InternalError);
            return;
        }

        String hardware = new String(data);

        BlkiLog.debug("onReadDeviceHardware: (status=0, data=%s)", hardware);

        if (!hardware.matches(REGEX_HARDWARE)) {
            BlkiLog.warn("onReadDeviceHardware: unknown hardware");
            onConnectionEstablishedFailed(DisconnectReason.NoWelnovan);
            return;
        }

        String cloudHardwareName = getWelnovanData().getWelnovanHardware().getCloudValue();

        // Stored when the cloud has no value or its value does not start with the read text; a
        // cloud value "1234-567-A" for a read "1234-567" is left alone.
        if (cloudHardwareName == null || !cloudHardwareName.startsWith(hardware)) {
            getWelnovanData().getWelnovanHardware().setDeviceValue(hardware, true);
        }

        // After this the command sets are read, one per round trip, starting with the first queued
        // type.
        HARDWARE = hardware;

        //Start reading commandSets
        readCommandSet(mCommandSetsToRegister.get(0));
    }

    /**
     * The RSSI travels as a one-byte signed payload with the GATT status cast to a byte, so
     * getResponseRssi can decode it like any other reply.
     */
    private void onReadRssi(int rssi, int status) {
        byte[] data = Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_SINT8, rssi);
        Intent intent = new Intent(ACTION_REQUEST_DONE);
        intent.putExtra(EXTRA_REQUEST_NAME, ACTION_BLUETOOTH_CONFIGURE_RSSI);
        intent.putExtra(EXTRA_RESPONSE_STATUS, (byte) status);
        intent.putExtra(EXTRA_RESPONSE_DATA, data);
        intent.putExtra(EXTRA_REQUEST_TYPE, RQIType.READ_RSSI);
        broadcastUpdate(intent);
    }

    /**
     * During connection setup (group ACTION_WELNOVAN_DEVICE_IS_READY), the secure-connect read
     * drives authentication. At any other time it is an ordinary user read. The reply length
     * selects the branch: 7 bytes holds a flags byte plus a 6-byte MAC, 14 bytes holds an 8-byte
     * challenge plus a MAC, and 12 and 16 bytes are the two parts of a secure beacon session.
     */
    private void onReadSecureConnect(byte[] data, byte status) {
        
        BlkiLog.debug("onReadSecureConnect: status=%1$s, activeQueueGroup: %2$s", status, mActiveQueueGroup);
        
        // Outside the setup group this is an ordinary user read answered through onResponse.
        if (mActiveQueueGroup == null || !mActiveQueueGroup.equals(ACTION_WELNOVAN_DEVICE_IS_READY)) {
            
            BlkiLog.debug("onReadSmartBeaconSettings: read response status=" + status);
            
            onResponse(WelnovanAction.ReadSecureConnect, data, status);
            return;
        }

        // A device without secure connect answers CommandNotSupported; setup continues
        // unauthenticated.
        if (status == ResponseStatus.CommandNotSupported.getStatus()) {
            
            BlkiLog.debug("onReadSecureConnect: no secure connect => is connected");
            
            onConnectionEstablished();
            return;
        }
        
        if (data != null) {
            
            BlkiLog.debug("onReadSecureConnect: data=" + Util.dataToHexString(data) + ", length=" + data.length);
            
            // Bytes 1 to 6 update the placeholder name. If bit 1 of the flags byte is clear (the
            // log calls this bypass), a null hash is written and its acknowledgement in
            // onWriteSecureConnect continues setup; if set, setup continues at once.
            if (data.length == 7) {
                BlkiLog.debug("onReadSecureConnect: update device name to real mac address");
                updateSecureBeaconDeviceName(Arrays.copyOfRange(data, 1, 7));
                
                if ((data[0] & 0x02) != 0x02) {
                    BlkiLog.info("onReadSecureConnect: bypass is active");
                    
                    if ((data[0] & 0x04) == 0x04) {
                        BlkiLog.verbose("onReadSecureConnect: temporary bypass is active");
                    }

                    doRequest(ACTION_WELNOVAN_CONFIGURE_SECURE_CONNECT, Util.stringToHexData(SETTING_WELNOVAN_SECURE_CONNECT_HASH_NULL), RQIType.WRITE_BPP, ACTION_WELNOVAN_DEVICE_IS_READY);
                } else {
                    BlkiLog.info("onReadSecureConnect: no bypass needed => is connected");
                    onConnectionEstablished();
                }
                
                return;
            } else if (data.length == 14) {
                BlkiLog.info("onReadSecureConnect: bypass is not active; do secure connect via accessKey");
                updateSecureBeaconDeviceName(Arrays.copyOfRange(data, 8, 14));
                
                if (writeSecureSessionHash(data)) {
                    BlkiLog.debug("onReadSecureConnect: real macAddress found: update device name");
                    return;
                }
            } else if (data.length == 12) {
                // Stores the challenge and sets major from bytes 8-9 and minor from bytes 10-11
                // through Util.invokeMethod, then returns without failing; the 16-byte reply
                // handled below completes the beacon data. A reflection error falls through to the
                // failure.
                mFirstChallengePart = Arrays.copyOfRange(data, 0, 8);
                
                try {
                    Util.invokeMethod(mSecureIBeaconData, "setMajor", Util.unsignedBytesToInt(data[9], data[8]), int.class);
                    Util.invokeMethod(mSecureIBeaconData, "setMinor", Util.unsignedBytesToInt(data[11], data[10]), int.class);
                    return;
                } catch (Exception e) {
                    BlkiLog.error("onReadSecureConnect: error reading major or minor");
                }

                BlkiLog.debug("onReadSecureConnect: first part of secure beacon session");
            } else if (data.length == 16) {

                // The 16 bytes become the beacon uuid; with uuid, major and minor the device name
                // is looked up, then asked from the offline callback if unknown. The 12 hex digits
                // of the MAC inside that name are appended to the stored 8-byte challenge, giving
                // the same 14-byte input as the direct case.
                BlkiLog.debug("onReadSecureConnect: second part of secure beacon session");
                
                try {
                    UUID uuid = UUID.fromString(Util.hexStringToUUIDString(Util.dataToHexString(data)));
                    Util.invokeMethod(mSecureIBeaconData, "setUuid", uuid, UUID.class);

                    BlkiLog.debug("onReadSecureConnect: find welnovanId for: uuid="+mSecureIBeaconData.getUuid() 
                            +", major="+mSecureIBeaconData.getMajor()
                            +", minor="+mSecureIBeaconData.getMinor());

                    String value = WelnovanController.getInstance().getConfigDataManager().findSecureBeacon(mSecureIBeaconData);
                    if (value == null && mOfflineConnectionCallback != null) {
                        value = mOfflineConnectionCallback.onConnectionGetDeviceName();
                    }

                    if (value != null) {
                        setBluetoothDeviceName(value);

                        BlkiLog.debug("onReadSecureConnect: new bluetoothDeviceName="+mBluetoothDeviceName);
                    } else {
                        BlkiLog.warn("onReadSecureConnect: no bluetoothDeviceName found");
                    }

                    String bluetoothAddress = Util.extractWelnovanMac(mBluetoothDeviceName);

                    if (Util.isValidHexString(bluetoothAddress, 12)) {
                        ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[14]);
                        byteBuffer.put(mFirstChallengePart);
                        byteBuffer.put(Util.stringToHexData(bluetoothAddress));
                        
                        if (writeSecureSessionHash(byteBuffer.array())) {
                            return;
                        }
                    } else {
                        BlkiLog.error("onReadSecureConnect: no valid mac: "+bluetoothAddress);
                    }

                } catch(Exception e) {
                    BlkiLog.error("onReadSecureConnect: error reading uuid");
                }
            }
        }

        // Every path that did not return above, including unexpected reply lengths, ends setup
        // with AuthenticationFailed.
        BlkiLog.error("onReadSecureConnect: failed");
        onConnectionEstablishedFailed(DisconnectReason.AuthenticationFailed);
    }

    /**
     * A missing status extra counts as BPPCommandNotSupported. The request type decides the
     * handler; REQUEST_MTU and REQUEST_CONNECTION_PRIORITY are only logged here, their results
     * going to the onRequestMtu and onRequestConnectionPriority hooks.
     */
    protected void onRequestDone(Intent intent) {
        String requestName = intent.getStringExtra(EXTRA_REQUEST_NAME);
        byte status = intent.getByteExtra(EXTRA_RESPONSE_STATUS, BPPResultCodes.BPPCommandNotSupported.getResultcode());
        RQIType requestType = (RQIType) intent.getSerializableExtra(EXTRA_REQUEST_TYPE);
        byte[] data = intent.getByteArrayExtra(EXTRA_RESPONSE_DATA);

        BlkiLog.debug("ACTION_REQUEST_DONE: Request=" + requestName + ", Status=" + status + ", Type=" + requestType);

        switch (requestType) {
            case READ_CHARACTERISTIC:
            case READ_RSSI:
            case READ_BPP:
                onValueRead(requestName, data, status);
                break;
            case WRITE_CHARACTERISTIC:
            case WRITE_BPP:
                onValueWrite(requestName, data, status);
                break;
            case NOTIFY_BPP:
                onValueNotify(requestName, data, status);
                break;
            case REQUEST_MTU:
            case REQUEST_CONNECTION_PRIORITY:
            default:
                BlkiLog.error("onRequestDone: not supported type: " + requestType.toString());
                break;
        }
    }

    /**
     * Reports a failure status to the action's listener without removing the listener and without
     * touching the queue group.
     */
    void onResponseError(WelnovanAction action, byte status) {
        if (action == null) {
            BlkiLog.error("onResponseError: welnovanAction is null");
            return;
        }

        ResponseListener responseListener = getResponseListener(action);
        if (responseListener == null) {
            BlkiLog.error("onResponseError: responseListener is null: %s", action.toString());
            return;
        }

        responseListener.onError(new ResponseError(action, ResponseStatus.from(status)));
    }

    void onResponse(WelnovanAction action, byte[] data, byte status) {
        onResponse(action, data, status, false, false);
    }

    /**
     * Only system command notifications are handled, and only once setup finished; they go to the
     * InitiatePairing listener with notify and force flags set, so the listener is removed and
     * receives onNotify.
     */
    protected void onValueNotify(String action, byte[] data, byte status) {
        BlkiLog.debug("Welnovan.onValueNotify: " + action);

        switch (action) {
            case ACTION_WELNOVAN_CONFIGURE_SYSTEM_COMMAND:
                if (mReady) {
                    onResponse(WelnovanAction.InitiatePairing, data, status, true, true);
                }
                break;
            default:
                BlkiLog.error("Welnovan.onValueNotify: unknown action: " + action);
                break;
        }
    }

    /**
     * Setup reads (secure connect, firmware, hardware, command sets) are handled by their own
     * methods; every other read is mapped to a read WelnovanAction and answered through
     * onResponse.
     */
    protected void onValueRead(String action, byte[] data, byte status) {
        BlkiLog.debug("Welnovan.onValueRead: " + action);

        WelnovanAction welnovanAction = WelnovanAction.from(false, action);

        switch (action) {
            case ACTION_WELNOVAN_CONFIGURE_SECURE_CONNECT:
                onReadSecureConnect(data, status);
                return;
            case ACTION_DEVICE_CONFIGURE_FIRMWARE:
                onReadDeviceFirmware(data, status);
                return;
            case ACTION_DEVICE_CONFIGURE_HARDWARE:
                onReadDeviceHardware(data, status);
                return;
            case ACTION_COMMANDSET_BLUETOOTH:
                onReadCommandSet(CommandSet.CommandSetType.BLUETOOTH, data, status);
                return;
            case ACTION_COMMANDSET_WELNOVAN:
                onReadCommandSet(CommandSet.CommandSetType.WELNOVAN, data, status);
                return;
            case ACTION_COMMANDSET_SENSOR:
                onReadCommandSet(CommandSet.CommandSetType.SENSOR, data, status);
                return;
        }

        onResponse(welnovanAction, data, status);
    }

    /**
     * Secure-connect, secure-key and system-command writes need their own decoding; every other
     * write goes through onResponse under its write WelnovanAction.
     */
    protected void onValueWrite(String action, byte[] data, byte status) {
        BlkiLog.debug("Welnovan.onValueWrite: " + action);

        WelnovanAction welnovanAction = WelnovanAction.from(true, action);

        switch (action) {
            case ACTION_WELNOVAN_CONFIGURE_SECURE_CONNECT:
                onWriteSecureConnect(data, status);
                return;
            case ACTION_WELNOVAN_CONFIGURE_SECURE_KEY:
                onResponseSecureKey(data, status);
                return;
            case ACTION_WELNOVAN_CONFIGURE_SYSTEM_COMMAND:
                onWriteSystemCommand(data, status);
                return;
        }

        onResponse(welnovanAction, data, status);
    }

    /**
     * Like the other public reads below, this queues a READ_BPP with no payload outside any group;
     * the reply reaches the listener via onValueRead, onResponse and the matching getResponse
     * parser.
     */
    public void readAdvertisingChannels(ResponseListener responseListener) {
        BlkiLog.debug("readAdvertisingChannels");
        doRequest(ACTION_BLUETOOTH_CONFIGURE_ADVERTISING_CHANNELS, null, RQIType.READ_BPP, responseListener);
    }

    public void readAdvertisingUpdateDelay(ResponseListener responseListener) {
        BlkiLog.debug("readAdvertisingUpdateDelay");
        doRequest(ACTION_BLUETOOTH_CONFIGURE_ADVERTISING_UPDATE_DELAY, null, RQIType.READ_BPP, responseListener);
    }

    /**
     * A plain characteristic read instead of a BPP command; the reply is one unsigned byte.
     */
    public void readBatteryLevel(ResponseListener responseListener) {
        BlkiLog.debug("readBatteryLevel");
        doRequest(ACTION_BATTERY_SERVICE_LEVEL, null, RQIType.READ_CHARACTERISTIC, responseListener);
    }

    public void readBatteryType(ResponseListener responseListener) {
        BlkiLog.debug("readBatteryType");
        doRequest(ACTION_WELNOVAN_CONFIGURE_BATTERY_TYPE, null, RQIType.READ_BPP, responseListener);
    }

    /**
     * FEATURE is registered from mFeatureCommandSet without touching the device, which at once
     * moves on to the next type.
     */
    void readCommandSet(CommandSet.CommandSetType type) {
        switch (type) {
            case BLUETOOTH:
                readCommandSet(ACTION_COMMANDSET_BLUETOOTH);
                break;
            case WELNOVAN:
                readCommandSet(ACTION_COMMANDSET_WELNOVAN);
                break;
            case FEATURE:
                registerCommandSet(type, mFeatureCommandSet);
                break;
            case SENSOR:
                readCommandSet(ACTION_COMMANDSET_SENSOR);
                break;
            default:
                break;
        }
    }

    public void readConnectionParameterDelay(ResponseListener responseListener) {
        BlkiLog.debug("readConnectionParameterDelay");
        doRequest(ACTION_BLUETOOTH_CONFIGURE_CONNECTION_PARAMETER_DELAY, null, RQIType.READ_BPP, responseListener);
    }

    public void readCurrentConnectionParameter(ResponseListener responseListener) {
        BlkiLog.debug("readCurrentConnectionParameter");
        doRequest(ACTION_BLUETOOTH_CONFIGURE_CURRENT_CONNECTION_PARAMETER, null, RQIType.READ_BPP, responseListener);
    }

    public void readDelayedAdvertisingInterval(ResponseListener responseListener) {
        BlkiLog.debug("readDelayedAdvertisingInterval");
        doRequest(ACTION_BLUETOOTH_CONFIGURE_DELAYED_ADVERTISING_INTERVAL, null, RQIType.READ_BPP, responseListener);
    }

    public void readDelayedConnectionParameter(ResponseListener responseListener) {
        BlkiLog.debug("readDelayedConnectionParameter");
        doRequest(ACTION_BLUETOOTH_CONFIGURE_DELAYED_CONNECTION_PARAMETER, null, RQIType.READ_BPP, responseListener);
    }

    public void readDelayedDisconnect(ResponseListener responseListener) {
        BlkiLog.debug("readDelayedDisconnect");
        doRequest(ACTION_BLUETOOTH_CONFIGURE_DELAYED_DISCONNECT, null, RQIType.READ_BPP, responseListener);
    }

    public void readEnergySaveSettings(ResponseListener responseListener) {
        BlkiLog.debug("readEnergySaveSettings");
        doRequest(ACTION_WELNOVAN_CONFIGURE_ENERGY_SAVE, null, RQIType.READ_BPP, responseListener);
    }

    public void readInitialAdvertisingInterval(ResponseListener responseListener) {
        BlkiLog.debug("readInitialAdvertisingInterval");
        doRequest(ACTION_BLUETOOTH_CONFIGURE_INITIAL_ADVERTISING_INTERVAL, null, RQIType.READ_BPP, responseListener);
    }

    public void readLimitedAdvertising(ResponseListener responseListener) {
        BlkiLog.debug("readLimitedAdvertising");
        doRequest(ACTION_BLUETOOTH_CONFIGURE_LIMITED_ADVERTISING, null, RQIType.READ_BPP, responseListener);
    }

    public void readRTC(ResponseListener responseListener) {
        BlkiLog.debug("readRTC");
        doRequest(ACTION_WELNOVAN_CONFIGURE_RTC, null, RQIType.READ_BPP, responseListener);
    }

    /**
     * RSSI is read through the GATT connection itself; the result comes back via onReadRemoteRssi
     * and onReadRssi.
     */
    public void readRssi(ResponseListener responseListener) {
        BlkiLog.debug("readRssi");
        doRequest(ACTION_BLUETOOTH_CONFIGURE_RSSI, null, RQIType.READ_RSSI, responseListener);
    }

    /**
     * User-facing read outside the setup group, so onReadSecureConnect answers it like any other
     * read.
     */
    public void readSecureConnect(ResponseListener responseListener) {
        BlkiLog.debug("readSecureConnect");
        readSecureConnect(null, responseListener);
    }

    /**
     * Only in the setup group are the challenge parts reset and a fresh IBeaconData created by
     * reflection, so a user read leaves the authentication state alone.
     */
    private void readSecureConnect(String requestGroup, ResponseListener responseListener) {
        BlkiLog.debug("readSecureConnect: groupId=" + requestGroup);
        
        if (requestGroup == null || !requestGroup.equals(ACTION_WELNOVAN_DEVICE_IS_READY)) {
            // do nothing
        } else {
            mFirstChallengePart = null;
            mSecondHashPart = null;
            mSecureIBeaconData = (IBeaconData) Util.createInstance("com.welnovan.sdk.discovery.IBeaconData", null, null);
        }

        doRequest(ACTION_WELNOVAN_CONFIGURE_SECURE_CONNECT, null, RQIType.READ_BPP, requestGroup, responseListener);
    }

    public void readStateCounter(ResponseListener responseListener) {
        readStateCounter(null, responseListener);
    }

    /**
     * A non-null group makes the read part of that locked sequence; the public overload uses none.
     */
    private void readStateCounter(String requestGroup, ResponseListener responseListener) {
        BlkiLog.debug("readStateCounter: groupId=" + requestGroup);
    	doRequest(ACTION_WELNOVAN_CONFIGURE_STATE_COUNTER, null, RQIType.READ_BPP, requestGroup, responseListener);
    }

    public void readTemperature(ResponseListener responseListener) {
        BlkiLog.debug("readTemperature");
        doRequest(ACTION_SENSOR_CONFIGURE_TEMPERATURE, null, RQIType.READ_BPP, responseListener);
    }

    public void readTxPower(ResponseListener responseListener) {
        BlkiLog.debug("readTxPower");
        doRequest(ACTION_BLUETOOTH_CONFIGURE_TXPOWER, null, RQIType.READ_BPP, responseListener);
    }

    /**
     * Writes 0xff without the flash flag; getResponseStateCounter parses the reply like a read.
     */
    public void resetStateCounter(ResponseListener responseListener) {
        BlkiLog.debug("resetStateCounter");
    	doRequest(ACTION_WELNOVAN_CONFIGURE_STATE_COUNTER, new byte[] {(byte) 0xff}, RQIType.WRITE_BPP, responseListener);
    }

    /**
     * Registers command set and start next command set action
     */
    private void registerCommandSet(CommandSet.CommandSetType commandSetType, long commandSetValue) {
        // Example sequence: FEATURE is registered directly, then BLUETOOTH, WELNOVAN and SENSOR
        // are each read and registered in turn; after SENSOR the list is empty, mReady is set, the
        // setup group is released and the listener's onConnected runs.
        BlkiLog.info("registerCommandSet (type=%1$s), set=%2$s, setsToRegister=%3$s)", commandSetType,
                     commandSetValue, mCommandSetsToRegister.toString());

        if (mCommandSet == null) {
            mCommandSet = new CommandSet(commandSetType, commandSetValue, getType());
        } else {
            mCommandSet.merge(new CommandSet(commandSetType, commandSetValue, getType()));
        }

        mCommandSetsToRegister.remove(commandSetType);

        if (mCommandSetsToRegister.isEmpty()) {
            BlkiLog.info("registerCommandSet Finished (commandSet=%s)", mCommandSet);
            mReady = true;
            mActiveQueueGroup = null;
            mOnConnectionListener.onConnected();
        } else {
            readCommandSet(mCommandSetsToRegister.get(0));
        }
    }

    /**
     * Part of the setup group, so it runs ahead of any user requests queued meanwhile.
     */
    private void readDeviceFirmware() {
        BlkiLog.debug("readDeviceFirmware");
        doRequest(ACTION_DEVICE_CONFIGURE_FIRMWARE, null, RQIType.READ_CHARACTERISTIC, ACTION_WELNOVAN_DEVICE_IS_READY);
    }

    private void readDeviceHardware() {
        BlkiLog.debug("readDeviceHardware");
        doRequest(ACTION_DEVICE_CONFIGURE_HARDWARE, null, RQIType.READ_CHARACTERISTIC, ACTION_WELNOVAN_DEVICE_IS_READY);
    }

    /**
     * Registers at most one receiver until unregisterReceiver clears it; without it
     * broadcastUpdate drops every intent. On API 33 and newer it is registered as not exported,
     * matching broadcastUpdate's restriction to this app's package.
     */
    private void registerReceiver() {
        BlkiLog.debug("registerReceiver");

        if (mBroadcastReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            String appId = Util.getApplicationId(mContext) + mBluetoothDeviceAddress;
            addActions(intentFilter, appId);

            BlkiLog.debug("registerReceiver => create new");
            mBroadcastReceiver = new BroadcastReceiverWelnovanConfig(appId);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mBroadcastReceiver, intentFilter);
            }
        }
    }

    /**
     * Removes only the first matching entry, the one getResponseListener returned.
     */
    private void removeResponseListener(WelnovanAction action) {
        ResponseListenerItem responseListenerItem = getResponseListenerItem(action);
        if (responseListenerItem != null) {
            if (mResponseListenerItems.remove(responseListenerItem)) {
                BlkiLog.debug("removed response listener successfully");
            }
            return;
        }
        BlkiLog.warn("remove response listener failed: " + action.toString());
    }

    /**
     * Cancels both timeouts; called on every connection state change.
     */
    private void resetConnectionTimeout() {
        mConnectionTimeoutHandler.removeCallbacks(mConnectionTimeoutRunnable);
        mConnectionTimeoutHandler.removeCallbacks(mDisconnectionTimeoutRunnable);
    }

    /**
     * Cached values of the old name are cleared (clearAll false) only when switching between two
     * non-null, different names; setting the first name or the same name keeps them.
     */
    private void setBluetoothDeviceName(String deviceName) {
        if (deviceName != null && mBluetoothDeviceName != null && !deviceName.equals(mBluetoothDeviceName)) {
            clearWelnovanData(false);
        }

        mBluetoothDeviceName = deviceName;
    }

    /**
     * A failed local enable is only logged; the result is the descriptor write, whose completion
     * in onDescriptorWrite advances the queue. A characteristic without the profile's descriptor
     * throws here, which startRequest catches and reports as a failed start.
     */
    private boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, AbstractProfile profile) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            BlkiLog.warn("BluetoothAdapter not initialized");
            return false;
        }

        if (!mBluetoothGatt.setCharacteristicNotification(characteristic, true)) {
            BlkiLog.warn("setCharacteristicNotification failed");
        }

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(profile.getDescriptorUuid());
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Applies to the next connection attempt; 0 disables the connection timeout.
     */
    public void setConnectionTimeout(int connectionTimeout) {
        mConnectionTimeout = connectionTimeout;
    }

    /**
     * Registers the receiver first so the setup broadcasts can be delivered, then marks the state
     * CONNECTING; this also runs for the automatic reconnect.
     */
    private void startConnectionTimeout() {
        registerReceiver();
        mConnectionState = CONNECTING;
        if (mConnectionTimeout != 0) {
            BlkiLog.debug("startConnectionTimeout: welnovan=%s timeout=%s", mBluetoothDeviceName, mConnectionTimeout);
            mConnectionTimeoutHandler.postDelayed(mConnectionTimeoutRunnable, mConnectionTimeout);
        }
    }

    /**
     * Runs on the main thread when no connection state change arrived in time and enters the
     * normal disconnect with reason Timeout.
     */
    private final Runnable mConnectionTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            BlkiLog.warn("connectionTimeout over: welnovan=%s", mBluetoothDeviceName);
            disconnect(DisconnectReason.Timeout);
        }
    };

    /**
     * Gives the GATT stack one second to report the disconnect; if onConnectionStateChange arrives
     * earlier it removes this runnable.
     */
    private void startDisconnectionTimeout() {
        registerReceiver();
        mConnectionState = DISCONNECTING;
        int timeout = 1000;
        BlkiLog.debug("startDisconnectionTimeout: welnovan=%s timeout=%s", mBluetoothDeviceName, timeout);
        mConnectionTimeoutHandler.postDelayed(mDisconnectionTimeoutRunnable, timeout);
    }

    /**
     * Forces the disconnected state when no callback came; if the GATT callback still arrives
     * later, it sees DISCONNECTED and returns.
     */
    private final Runnable mDisconnectionTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            BlkiLog.warn("disconnectionTimeout over: welnovan=%s, reason=%s", mBluetoothDeviceName, mDisconnectReason.name());

            mConnectionState = DISCONNECTED;
            mReconnected = false;
            close();
            broadcastUpdate(ACTION_DID_DISCONNECT_DEVICE);
        }
    };

    /**
     * Resolves the profile and characteristic first, so a missing service or characteristic is a
     * failed start rather than an exception; any exception is logged and also counts as a failed
     * start.
     */
    private boolean startRequest(RequestQueueItem item) {
        BlkiLog.debug("startRequest welnovan=%s", mBluetoothDeviceName);
        try {
            AbstractProfile profile = getProfileByAction(item.getAction());

            if (profile == null) {
                BlkiLog.error("startRequest: profile is null");
                return false;
            }

            // do request
            boolean success;

            BlkiLog.debug("startRequest: start next requestqueueitem: %s", item.getAction());
            BlkiLog.debug("startRequest: requestqueueitem type: %s", item.getType().toString());

            if(item.getData() != null) {
                BlkiLog.debug("startRequest: requestqueueitem data: %s", Util.dataToHexString(item.getData()));
            }

            BluetoothGattCharacteristic characteristic = getCharacteristic(item.getService(), item.getCharacteristic());

            if (characteristic == null) {
                BlkiLog.error("startRequest: BluetoothGattCharacteristic is null: type=%s", item.getType().name());
                return false;
            }

            switch (item.getType()) {
                case READ_CHARACTERISTIC:
                    success = readCharacteristic(characteristic);
                    break;
                case WRITE_CHARACTERISTIC:
                    success = writeCharacteristic(characteristic, item.getData());
                    break;
                case ENABLE_NOTIFICATION:
                    success = setCharacteristicNotification(characteristic, profile);
                    break;
                case READ_RSSI:
                    success = mBluetoothGatt.readRemoteRssi();
                    break;
                case REQUEST_MTU: {
                        // The MTU is the first payload byte read as unsigned, so values range from
                        // 0 to 255; 0xF7 requests 247. The result arrives in onMtuChanged.
                        int mtu = Util.unsignedByteToInt(item.getData()[0]);
                        success = mBluetoothGatt.requestMtu(mtu);
                    }
                    break;
                case REQUEST_CONNECTION_PRIORITY: {
                        // No GATT callback follows a priority request, so readiness is restored
                        // and the queue advanced here. The nested doNextRequest works because
                        // synchronized methods are reentrant for the same thread.
                        int priority = Util.unsignedByteToInt(item.getData()[0]);
                        success = mBluetoothGatt.requestConnectionPriority(priority);
                        mIsQueueReadyForNextRequest = true;
                        onRequestConnectionPriority(priority, success);
                        doNextRequest(mActiveQueueGroup);
                    }
                    break;
                default:
                    success = false;
                    BlkiLog.error("startRequest: type not supported: %s", item.type.toString());
                    break;
            }

            if (!success) {
                BlkiLog.error("startRequest: characteristic operation failed: " + item.getType());
            }

            return success;
        } catch (Exception e) {
            BlkiLog.error(e.getMessage());
        }

        return false;
    }

    private void startRequestError(RequestQueueItem requestQueueItem) {
        // Readiness is restored since no callback will come. A failed notification enable is
        // skipped by releasing the group; any other request becomes a BPPCommandNotSupported
        // broadcast, typed via BPPCommandType from the two high bits of the first payload byte
        // when there is one. During setup that error reaches the setup handler with no data, e.g.
        // onReadDeviceFirmware, which fails with InternalError.
        mIsQueueReadyForNextRequest = true;
        if (requestQueueItem.getType().equals(RQIType.ENABLE_NOTIFICATION)) {
            continueRequestQueue();
        } else {
            RQIType requestType = requestQueueItem.getType();
            if (requestQueueItem.getData() != null) {
                BPPCommandType commandType = new BPPCommandType((byte) (requestQueueItem.getData()[0] & 0b11000000));
                requestType = RQIType.fromBPPReadWrite(commandType.rw);
            }
            BlkiLog.error("startRequestError: response error for request type=" + requestType.name());
            broadcastResponseError(requestQueueItem.getAction(), BPPResultCodes.BPPCommandNotSupported, requestType, null);
        }
    }

    /**
     * Nothing to do when empty; otherwise empties the list in place.
     */
    private void unloadProfiles() {
        if (mProfiles == null || mProfiles.isEmpty()) {
            BlkiLog.debug("unloadProfiles(): Nothing to unload.");
            return;
        }

        mProfiles.clear();
    }

    private void unregisterReceiver() {
        BlkiLog.debug("unregisterReceiver");

        // Does nothing when no receiver is registered; the reference is cleared so broadcastUpdate
        // stops sending.
        if (mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    /**
     * Replaces the name only when there is none or it is the all-X placeholder; the new name ends
     * in the 12 upper-case hex digits of the six MAC bytes.
     */
    private void updateSecureBeaconDeviceName(byte[] macBytes) {
        if (mBluetoothDeviceName == null || "blukii BXXXXX XXXXXXXXXXXX".equals(mBluetoothDeviceName)) {
            String newName = "blukii BXXXXX " + Util.dataToHexString(macBytes).toUpperCase();
            setBluetoothDeviceName(newName);

            BlkiLog.debug("updateSecureBeaconDeviceName: new mBluetoothDeviceName=%s", mBluetoothDeviceName);
        }
    }

    /**
     * Uses write with response so onCharacteristicWrite fires and the queue advances.
     */
    private boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] dataArray) {
        BlkiLog.debug("writeCharacteristic()");
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        characteristic.setValue(dataArray);
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * The challenge hex and the key hex are joined and hex-decoded before hashing: a 14-byte
     * challenge (28 digits) plus a 32-digit key gives 30 bytes of SHA-1 input. The 20-byte hash is
     * split: the first 10 bytes go out now behind header 1 in an 11-byte payload inside the setup
     * group, the last 10 wait in mSecondHashPart.
     */
    private boolean writeSecureSessionHash(byte[] challengePart) {
        String accessKey = getSecureKey();

        if (accessKey == null) {
            BlkiLog.error("writeSecureSessionHash: accessKey is null");
            return false;
        }

        String challenge = Util.dataToHexString(challengePart);
        BlkiLog.debug("writeSecureSessionHash: create hash for challenge="+challenge);
        byte[] sha1 = Util.SHA1(Util.stringToHexData(challenge + accessKey));

        if (sha1 == null || sha1.length != 20) {
            BlkiLog.error("writeSecureSessionHash: hash="+(sha1 == null ? "null" : "invalid length"));
            return false;
        }

        BlkiLog.debug("writeSecureSessionHash: hash="+Util.dataToHexString(sha1));

        ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[11]);
        byteBuffer.put(Util.stringToHexData(Welnovan.SETTING_WELNOVAN_SECURE_CONNECT_HASH_PART1));
        byteBuffer.put(Arrays.copyOfRange(sha1, 0, 10));
        doRequest(ACTION_WELNOVAN_CONFIGURE_SECURE_CONNECT, byteBuffer.array(), RQIType.WRITE_BPP, ACTION_WELNOVAN_DEVICE_IS_READY);

        mSecondHashPart = Arrays.copyOfRange(sha1, 10, 20);
        return true;
    }

    /**
     * Header 5 acknowledges the first key part: key digits 20 to 31 plus eight zero digits form 10
     * bytes, sent behind header 6, and the listener stays registered for the final reply. Header 6
     * stores the upper-cased key as device value. A successful status with any other reply becomes
     * InvalidDataFormatOrRange; a failing status is passed through.
     */
    private void onResponseSecureKey(byte[] data, byte status) {
        boolean success = false;

        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (data != null && data.length == 11) {
                BlkiLog.debug("onResponseSecureKey: data ok");
                int header = data[0];
                switch (header) {
                    case 5: // first key part
                        BlkiLog.debug("onResponseSecureKey: first key part written, do request for second part");
                        String secondKeyPart = mTempSecureKey.substring(20, 32) + "00000000";

                        BlkiLog.debug("writeSecureConnect: secondKeyPart done");
                        doRequest(ACTION_WELNOVAN_CONFIGURE_SECURE_KEY, Util.stringToHexData(SETTING_WELNOVAN_SECURE_CONNECT_KEY_PART2 + secondKeyPart), RQIType.WRITE_BPP);
                        return;
                    case 6: // second key part
                        getWelnovanData().getWelnovanSecureKey().setDeviceValue(mTempSecureKey.toUpperCase(), true);
                        BlkiLog.debug("onResponseSecureKey: second key part written => success");
                        success = true;
                        break;
                    default:
                        BlkiLog.error("onResponseSecureKey.error: invalid command");
                        break;
                }
            } else {
                BlkiLog.error("onResponseSecureKey.error: invalid data");
            }

            if (!success) {
                status = BPPResultCodes.BPPInvalidDataFormatOrRange.getResultcode();
            }
        }

        onResponse(WelnovanAction.WriteSecureKey, null, status);
    }

    private void onWriteSecureConnect(byte[] data, byte status) {
        
        // Outside setup, key-part replies arriving under this action (headers 5 and 6) go to the
        // key logic and everything else answers a user write. Inside setup, header 1 triggers the
        // second hash part, headers 2 and 3 complete authentication and anything else fails with
        // AuthenticationFailed.
        BlkiLog.debug("onWriteSecureConnect: status=%1$s, activeQueueGroup: %2$s", status, mActiveQueueGroup);
        
        if (mActiveQueueGroup == null || !mActiveQueueGroup.equals(ACTION_WELNOVAN_DEVICE_IS_READY)) {
            if (data != null) {
                int header = data[0];
                // key part responses
                if (header == 5 || header == 6) {
                    onResponseSecureKey(data, status);
                    return;
                }
            }

            onResponse(WelnovanAction.WriteSecureConnect, data, status);
            return;
        }

        if (data != null) {
            BlkiLog.debug("onWriteSecureConnect: data=" + Util.dataToHexString(data));

            if (status == BluetoothGatt.GATT_SUCCESS) {
                int header = data[0];

                switch (header) {
                    case 1: // first hash part written
                        ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[11]);
                        byteBuffer.put(Util.stringToHexData(Welnovan.SETTING_WELNOVAN_SECURE_CONNECT_HASH_PART2));
                        byteBuffer.put(mSecondHashPart);
                        doRequest(ACTION_WELNOVAN_CONFIGURE_SECURE_CONNECT, byteBuffer.array(), RQIType.WRITE_BPP, ACTION_WELNOVAN_DEVICE_IS_READY);
                        mSecondHashPart = null;
                        return;
                    case 2: // second hash part written
                    case 3: // null hash written
                        BlkiLog.debug("onWriteSecureConnect: onConnectionEstablished");
                        onConnectionEstablished();
                        return;
                    default:
                        break;
                }
            }

            BlkiLog.error("onWriteSecureConnect: data error => invalid hash?");
        } else {
            BlkiLog.error("onWriteSecureConnect: data=null => invalid command");
        }

        onConnectionEstablishedFailed(DisconnectReason.AuthenticationFailed);
    }

    private void onWriteSystemCommand(byte[] data, byte status) {
        // The whole reply is compared as hex, so only a single-byte reply matches: {0x01} gives
        // "01" and answers the SystemReset listener, {0x02} answers InitiatePairing without data.
        // Unknown commands are only logged and leave the listener waiting.
        BlkiLog.debug("onWriteSystemCommand: status=" + status);

        if (data == null) {
            BlkiLog.error("onWriteSystemCommand: data=null => invalid system command");
        }

        String command = Util.dataToHexString(data);
        BlkiLog.debug("onWriteSystemCommand: command=" + command);

        if (command == null) {
            BlkiLog.error("onWriteSystemCommand: command=null");
            return;
        }

        switch (command.toLowerCase()) {
            case SETTING_WELNOVAN_SYSTEM_COMMAND_REBOOT:
            case SETTING_WELNOVAN_SYSTEM_COMMAND_FIRMWARE_IMAGE_RESET:
            case SETTING_WELNOVAN_SYSTEM_COMMAND_FACTORY_RESET:
            case SETTING_WELNOVAN_SYSTEM_COMMAND_FACTORY_DATA_UPDATE:
            case SETTING_WELNOVAN_SYSTEM_COMMAND_FLASH_RESET:
                onResponse(WelnovanAction.SystemReset, data, status);
                break;
            case SETTING_WELNOVAN_SYSTEM_COMMAND_INITIATE_PAIRING:
                onResponse(WelnovanAction.InitiatePairing, null, status);
                break;
            default:
                BlkiLog.error("onWriteSystemCommand: invalid command!");
                break;
        }
    }

    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read endResult is reported
     * asynchronously through the {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt,
     * android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic The characteristic to read from.
     */
    private boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // The result only says whether the read was started; the value arrives in
        // onCharacteristicRead.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            BlkiLog.warn("BluetoothAdapter not initialized");
            return false;
        }

        BlkiLog.debug("readCharacteristic()");

        return mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection endResult
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
        // User-requested disconnect; the listener later receives reason Disconnect.
        disconnect(DisconnectReason.Disconnect);
    }

    private void disconnect(DisconnectReason disconnectReason) {
        // The reason is stored first so whichever path ends the connection reports it. The
        // one-second fallback starts before the GATT disconnect is requested, and the queue is
        // blocked so no new operation starts on the closing link.
        BlkiLog.debug("disconnect: welnovan=%s reason=%s", mBluetoothDeviceName, disconnectReason);

        mDisconnectReason = disconnectReason;
        startDisconnectionTimeout();

        try {
            if (mBluetoothAdapter != null && mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
            } else {
                BlkiLog.warn("BluetoothAdapter not initialized");
            }
        } catch (Exception e) {
            BlkiLog.error("disconnect.error: " + e.getMessage());
        }

        BlkiLog.verbose("disconnect: NOT readyForNextRequest");
        mIsQueueReadyForNextRequest = false;
    }

    /**
     * This will initiate the pairing process between the Welnovan Device and this Android Device.
     *
     * @param responseListener The ResponseListener will receive the response or a ResponseStatus
     *                         in case of error.
     */
    public void initiatePairing(ResponseListener responseListener) {
        // The payload is the pairing system command; pairing is later reported through a system
        // command notification, see onValueNotify.
        BlkiLog.debug("initiatePairing");
        doRequest(ACTION_WELNOVAN_CONFIGURE_SYSTEM_COMMAND_INITIATE_PAIRING, Util.stringToHexData(SETTING_WELNOVAN_SYSTEM_COMMAND_INITIATE_PAIRING), RQIType.WRITE_BPP, responseListener);
    }

    /**
     * This method checks if a welnovan is capable of a given WelnovanAction
     * @param welnovanAction The Action you want to check
     * @return returns true if the welnovan supports the given WelnovanAction, or false
     * if the welnovan is not capable of the WelnovanAction.
     */
    public boolean check(WelnovanAction welnovanAction) {
        // Answers false until all command sets have been registered during setup.
        BlkiLog.debug("check() (action=%s)", welnovanAction);

        if (mCommandSet == null) {
            BlkiLog.warn("check() no commandset loaded");
            return false;
        }

        return mCommandSet.checkAction(welnovanAction);
    }

    /**
     * Connects to this welnovan.
     *
     * @param connectionListener The callback informed about the connection state
     * @return true if the connection was initiated
     */
    public boolean connect(ConnectionListener connectionListener) {
        // The listener is stored only when the attempt started; a failed call keeps the previous
        // listener.
        boolean success = connect();

        if (!success) {
            BlkiLog.error("connect => failed");
            return false;
        }

        this.mOnConnectionListener = connectionListener;

        return true;
    }

    public boolean connect(ConnectionListener connectionListener, OfflineConnectionCallback offlineConnectionCallback) {
        // The offline callback is stored even when the connection attempt fails.
        this.mOfflineConnectionCallback = offlineConnectionCallback;
        return connect(connectionListener);
    }

    /**
     * These overloads differ only in which of queue group and listener they pass as null to the
     * five-argument version.
     */
    void doRequest(String action, byte[] data, RQIType type) {
        doRequest(action, data, type, null, null);
    }

    void doRequest(String action, byte[] data, RQIType type, ResponseListener responseListener) {
        doRequest(action, data, type, null, responseListener);
    }

    void doRequest(String action, byte[] data, RQIType type, String queueGroup) {
        doRequest(action, data, type, queueGroup, null);
    }

    /**
     * The listener is registered under the group name when a group is given, otherwise under the
     * action. Items of the active group are inserted at the head and run next, keeping a locked
     * sequence together; others are appended. Example: onReadDeviceFirmware calls
     * readDeviceHardware while the setup group is active, so the hardware read runs before user
     * requests queued meanwhile. Without a profile or items, CommandNotSupported is broadcast.
     */
    void doRequest(String action, byte[] data, RQIType type, String group, ResponseListener responseListener) {
        BlkiLog.debug("doRequest: " + action);

        if (responseListener != null) {
            addResponseListener(responseListener, WelnovanAction.from(type.equals(RQIType.WRITE_BPP) || type.equals(RQIType.WRITE_CHARACTERISTIC), group != null ? group : action));
        }

        AbstractProfile profile = getProfileByAction(action);

        if (profile != null) {
            List<RequestQueueItem> items = profile.createRequest(action, data, type, group);

            if (items != null) {
                if (mActiveQueueGroup != null && mActiveQueueGroup.equals(group)) {
                    mRequestQueue.addAll(0, items);

                    doNextRequest(group);
                } else {
                    mRequestQueue.addAll(items);

                    doNextRequest();
                }

                return;
            }
        }

        broadcastResponseError(action, BPPResultCodes.BPPCommandNotSupported, type, null);
    }

    /**
     * Part of the setup group; onValueRead intercepts the reply.
     */
    void readCommandSet(String actionString) {
        BlkiLog.info("readCommandSet (action=" + actionString + ")");
        doRequest(actionString, null, RQIType.READ_CHARACTERISTIC, ACTION_WELNOVAN_DEVICE_IS_READY);
    }

    /**
     * Clears every cached value of this device before sending, whatever the device answers.
     */
    protected void writeSystemReset(final String resetCmd, ResponseListener responseListener) {
        BlkiLog.debug("writeSystemReset: cmd=" + resetCmd);
        clearWelnovanData(true);
        doRequest(ACTION_WELNOVAN_CONFIGURE_SYSTEM_COMMAND, Util.stringToHexData(resetCmd), RQIType.WRITE_BPP, responseListener);
    }

    /**
     * Sets the time of this welnovan to the current time
     */
    void syncRTC(String requestGroup, ResponseListener responseListener) {
    	// The value from Util.getUTCSeconds, cast to int, is sent as an unsigned 32-bit number;
    	// getResponseRTC reads replies as seconds since 2000-01-01 UTC.
    	BlkiLog.debug("syncRTC, groupId="+requestGroup);
        int secondsSinceY2000 = (int) Util.getUTCSeconds();
        doRequest(ACTION_WELNOVAN_CONFIGURE_RTC, Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT32, secondsSinceY2000), RQIType.WRITE_BPP, requestGroup, responseListener);
    }

    /**
     * Let the sdk update firmware
     * @param updateListener Callback to inform user about the firmware update state
     */
    public void updateFirmware(FirmwareUpdateListener updateListener) {
        updateFirmware(updateListener, null);
    }

    /**
     * Let the sdk update firmware
     * @param updateListener Callback to inform user about the firmware update state
     * @param firmwareName will only be used, if user is admin
     */
    public void updateFirmware(FirmwareUpdateListener updateListener, String firmwareName) {
        // The requested firmware name is passed on only for admin users; otherwise
        // setTargetFirmware is not called before runUpdate.
        FirmwareUpdater firmwareUpdater = new FirmwareUpdater(this, mContext, updateListener);
        if (WelnovanCloudUserRole.ADMIN.equals(WelnovanController.getInstance().getCloud().getUserRole())) {
            firmwareUpdater.setTargetFirmware(firmwareName);
        }
        firmwareUpdater.runUpdate();
    }

    /**
     * Let the welnovan update data
     * @param dataUpdateListener Callback to inform about the data update state
     */
    public void updateData(DataUpdateListener dataUpdateListener) {
        // Starts a data update through a new DataUpdater for this device.
        DataUpdater dataUpdater = new DataUpdater(this);
        dataUpdater.update(dataUpdateListener);
    }

    public void writeAdvertisingChannels(int value, ResponseListener responseListener) {
        BlkiLog.debug("writeAdvertisingChannels: channels=" + value);

        // at least one of the three advertising channels must be enabled
        if ((value & 0x07) == 0) {
            broadcastResponseError(ACTION_BLUETOOTH_CONFIGURE_ADVERTISING_CHANNELS, BPPResultCodes.BPPInvalidDataFormatOrRange, RQIType.WRITE_BPP, responseListener);
            return;
        }

        // Example: 0x05 passes and is sent as {0x01, 0x05}; 0x08 fails the check above and the
        // listener gets InvalidDataFormatOrRange without any device traffic.
        doRequest(ACTION_BLUETOOTH_CONFIGURE_ADVERTISING_CHANNELS, addSaveToFlash(new byte[]{(byte) value}), RQIType.WRITE_BPP, responseListener);
    }

    public void writeAdvertisingUpdateDelay(int value, ResponseListener responseListener) {
        BlkiLog.debug("writeAdvertisingUpdateDelay: delay=" + value);
        doRequest(ACTION_BLUETOOTH_CONFIGURE_ADVERTISING_UPDATE_DELAY, addSaveToFlash(Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT16, value)), RQIType.WRITE_BPP, responseListener);
    }

    public void writeBatteryType(int value, ResponseListener responseListener) {
        BlkiLog.debug("writeBatteryType: value=" + value);
        // Sent without the save-to-flash flag, so the reply is parsed from offset 0.
        doRequest(ACTION_WELNOVAN_CONFIGURE_BATTERY_TYPE, Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT8, value), RQIType.WRITE_BPP, responseListener);
    }

    public void writeConnectionParameterDelay(int value, ResponseListener responseListener) {
        BlkiLog.debug("writeConnectionParameterDelay: delay=" + value);
        doRequest(ACTION_BLUETOOTH_CONFIGURE_CONNECTION_PARAMETER_DELAY, addSaveToFlash(Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT16, value)), RQIType.WRITE_BPP, responseListener);
    }

    public void writeCurrentConnectionParameter(ConnectionParameter connectionParameter, ResponseListener responseListener) {
        // validate() must return 0; otherwise the listener gets InvalidDataFormatOrRange through
        // the error broadcast.
        if (connectionParameter == null || connectionParameter.validate() != 0) {
            BlkiLog.error("writeDelayedConnectionParameter: connectionParameter is invalid");
            broadcastResponseError(ACTION_BLUETOOTH_CONFIGURE_CURRENT_CONNECTION_PARAMETER, BPPResultCodes.BPPInvalidDataFormatOrRange, RQIType.WRITE_BPP, responseListener);
            return;
        }

        BlkiLog.debug("writeCurrentConnectionParameter: intervalMin=" + connectionParameter.getIntervalMin()
                + ", intervalMax=" + connectionParameter.getIntervalMax()
                + ", latency=" + connectionParameter.getLatency()
                + ", timeout=" + connectionParameter.getTimeout());

        // Four unsigned 16-bit values in 8 bytes without the flash flag, the layout
        // getResponseCurrentConnectionParameter parses for write replies.
        ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[8]);
        byteBuffer.put(Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT16, connectionParameter.getIntervalMin()));
        byteBuffer.put(Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT16, connectionParameter.getIntervalMax()));
        byteBuffer.put(Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT16, connectionParameter.getLatency()));
        byteBuffer.put(Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT16, connectionParameter.getTimeout()));

        doRequest(ACTION_BLUETOOTH_CONFIGURE_CURRENT_CONNECTION_PARAMETER, byteBuffer.array(), RQIType.WRITE_BPP, responseListener);
    }

    public void writeDelayedAdvertisingInterval(int value, ResponseListener responseListener) {
        BlkiLog.debug("writeDelayedAdvertisingInterval: interval=" + value);
        doRequest(ACTION_BLUETOOTH_CONFIGURE_DELAYED_ADVERTISING_INTERVAL, addSaveToFlash(Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT16, value)), RQIType.WRITE_BPP, responseListener);
    }

    public void writeDelayedConnectionParameter(ConnectionParameter connectionParameter, ResponseListener responseListener) {
        if (connectionParameter == null || connectionParameter.validate() != 0) {
            BlkiLog.error("writeDelayedConnectionParameter: connectionParameter is invalid");
            broadcastResponseError(ACTION_BLUETOOTH_CONFIGURE_DELAYED_CONNECTION_PARAMETER, BPPResultCodes.BPPInvalidDataFormatOrRange, RQIType.WRITE_BPP, responseListener);
            return;
        }

        BlkiLog.debug("writeDelayedConnectionParameter: intervalMin=" + connectionParameter.getIntervalMin()
                + ", intervalMax=" + connectionParameter.getIntervalMax()
                + ", latency=" + connectionParameter.getLatency()
                + ", timeout=" + connectionParameter.getTimeout());

        ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[8]);
        byteBuffer.put(Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT16, connectionParameter.getIntervalMin()));
        byteBuffer.put(Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT16, connectionParameter.getIntervalMax()));
        byteBuffer.put(Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT16, connectionParameter.getLatency()));
        byteBuffer.put(Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT16, connectionParameter.getTimeout()));

        // The same 8 bytes as the current-parameter write but behind the flash flag, 9 bytes in
        // total.
        doRequest(ACTION_BLUETOOTH_CONFIGURE_DELAYED_CONNECTION_PARAMETER, addSaveToFlash(byteBuffer.array()), RQIType.WRITE_BPP, responseListener);
    }

    public void writeDelayedDisconnect(int value, ResponseListener responseListener) {
        BlkiLog.debug("writeDelayedDisconnect: delay=" + value);
        // Signed 16-bit without the flash flag.
        doRequest(ACTION_BLUETOOTH_CONFIGURE_DELAYED_DISCONNECT, Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_SINT16, value), RQIType.WRITE_BPP, responseListener);
    }

    public void writeEnergySaveSettings(EnergySaveSettings energySaveSettings, ResponseListener responseListener) {
        BlkiLog.debug("writeEnergySaveSettings: state=" + energySaveSettings.isState()
                + ", buttonSwitch=" + energySaveSettings.isButtonSwitch()
                + ", interval=" + energySaveSettings.getInterval()
                + ", duration=" + energySaveSettings.getDuration());


        // Any positive validate() result rejects the settings locally.
        if (energySaveSettings.validate() > 0) {
            broadcastResponseError(ACTION_WELNOVAN_CONFIGURE_ENERGY_SAVE, BPPResultCodes.BPPInvalidDataFormatOrRange, RQIType.WRITE_BPP, responseListener);
            return;
        }

        // Three bytes, e.g. state on, button switch off, interval 10, duration 5 give {0x01, 0x0A,
        // 0x05}.
        ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[3]);
        byteBuffer.put((byte) ((energySaveSettings.isState() ? 0x01 : 0x00) | (energySaveSettings.isButtonSwitch() ? 0x02 : 0x00)));
        byteBuffer.put(Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT8, energySaveSettings.getInterval())[0]);
        byteBuffer.put(Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT8, energySaveSettings.getDuration())[0]);

        doRequest(ACTION_WELNOVAN_CONFIGURE_ENERGY_SAVE, byteBuffer.array(), RQIType.WRITE_BPP, responseListener);
    }

    public void writeInitialAdvertisingInterval(int value, ResponseListener responseListener) {
        BlkiLog.debug("writeInitialAdvertisingInterval: interval=" + value);
        doRequest(ACTION_BLUETOOTH_CONFIGURE_INITIAL_ADVERTISING_INTERVAL, addSaveToFlash(Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT16, value)), RQIType.WRITE_BPP, responseListener);
    }

    public void writeLEDMode(int ledMode, int flashTime, ResponseListener responseListener) {
        BlkiLog.debug("writeLEDMode: mode=" + ledMode + ", count=" + flashTime);
        // Mode in the upper four bits, flash time added into the lower ones only for a non-zero
        // mode: mode 4 with time 3 gives 0x43 (67), mode 0 always gives 0.
        int value = ledMode << 4;
        if (ledMode != 0) {
            value += flashTime;
        }
        doRequest(ACTION_WELNOVAN_CONFIGURE_LED, Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_SINT8, value), RQIType.WRITE_BPP, responseListener);
    }

    public void writeLimitedAdvertising(int value, ResponseListener responseListener) {
        BlkiLog.debug("writeLimitedAdvertising: value=" + value);
        doRequest(ACTION_BLUETOOTH_CONFIGURE_LIMITED_ADVERTISING, addSaveToFlash(Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_UINT16, value)), RQIType.WRITE_BPP, responseListener);
    }

    public void writeSecureConnect(boolean isOn, ResponseListener responseListener) {
        BlkiLog.debug("writeSecureConnect: "+isOn);
        // The whole on or off payload is written; outside setup getResponseSecureConnect decodes
        // the reply.
        doRequest(ACTION_WELNOVAN_CONFIGURE_SECURE_CONNECT, Util.stringToHexData(isOn ? SETTING_WELNOVAN_SECURE_CONNECT_MODE_ON : SETTING_WELNOVAN_SECURE_CONNECT_MODE_OFF), RQIType.WRITE_BPP, responseListener);
    }

    public void writeSecureKey(String secureKey, ResponseListener responseListener) {
        BlkiLog.debug("writeSecureKey: " + (secureKey == null ? "null" : "ok"));

        // The key must be 32 hex digits; the first 20 go out here behind header 5 as an 11-byte
        // payload and onResponseSecureKey sends the remaining 12.
        if (!Util.isValidHexString(secureKey, 32)) {
            broadcastResponseError(ACTION_WELNOVAN_CONFIGURE_SECURE_KEY, BPPResultCodes.BPPInvalidDataFormatOrRange, RQIType.WRITE_BPP, responseListener);
            return;
        }

        mTempSecureKey = secureKey;
        String firstKeyPart = secureKey.substring(0, 20);
        BlkiLog.debug("writeSecureKey: firstKeyPart done");
        doRequest(ACTION_WELNOVAN_CONFIGURE_SECURE_KEY, Util.stringToHexData(SETTING_WELNOVAN_SECURE_CONNECT_KEY_PART1 + firstKeyPart), RQIType.WRITE_BPP, responseListener);
    }

    public void writeSystemReset(int resetMode, ResponseListener responseListener) {
        String resetCmd;

        // The disconnect reason is set before the command is sent, so the drop after a reset
        // reports it. For a non-admin user each admin-only case falls through to the next case's
        // check and finally to default, which rejects the mode with InvalidDataFormatOrRange.
        switch (resetMode) {
            case SETTING_WELNOVAN_SYSTEM_RESET_FACTORY_DATA_RESET:
                mDisconnectReason = DisconnectReason.FactoryDataReset;
                resetCmd = SETTING_WELNOVAN_SYSTEM_COMMAND_FACTORY_RESET;
                break;
            case SETTING_WELNOVAN_SYSTEM_RESET_REBOOT:
                mDisconnectReason = DisconnectReason.Reboot;
                resetCmd = SETTING_WELNOVAN_SYSTEM_COMMAND_REBOOT;
                break;
            case SETTING_WELNOVAN_SYSTEM_RESET_FACTORY_IMAGE_RESET:
                if (WelnovanCloudUserRole.ADMIN.equals(WelnovanController.getInstance().getCloud().getUserRole())) {
                    mDisconnectReason = DisconnectReason.FactoryImageReset;
                    resetCmd = SETTING_WELNOVAN_SYSTEM_COMMAND_FIRMWARE_IMAGE_RESET;
                    break;
                }
            case SETTING_WELNOVAN_SYSTEM_RESET_FACTORY_DATA_UPDATE:
                if (WelnovanCloudUserRole.ADMIN.equals(WelnovanController.getInstance().getCloud().getUserRole())) {
                    resetCmd = SETTING_WELNOVAN_SYSTEM_COMMAND_FACTORY_DATA_UPDATE;
                    break;
                }
            case SETTING_WELNOVAN_SYSTEM_RESET_FACTORY_FLASH_RESET:
                if (WelnovanCloudUserRole.ADMIN.equals(WelnovanController.getInstance().getCloud().getUserRole())) {
                    mDisconnectReason = DisconnectReason.FactoryFlashReset;
                    resetCmd = SETTING_WELNOVAN_SYSTEM_COMMAND_FLASH_RESET;
                    break;
                }
            default:
                BlkiLog.error("writeSystemReset: invalid mode: " + resetMode);
                broadcastResponseError(ACTION_WELNOVAN_CONFIGURE_SYSTEM_COMMAND, BPPResultCodes.BPPInvalidDataFormatOrRange, RQIType.WRITE_BPP, responseListener);
                return;
        }

        writeSystemReset(resetCmd, responseListener);
    }

    public void writeTemperature(float value, ResponseListener responseListener) {
        int rawValue;

        BlkiLog.debug("writeTemperature: temperature=" + value);

        // Multiplied by ten and truncated toward zero: 23.57 becomes 235 and -1.25 becomes -12.
        // Float.MIN_VALUE marks no value and becomes 32768, which is 0x8000, the 16-bit pattern of
        // Short.MIN_VALUE that getResponseTemperature maps back.
        if (value != Float.MIN_VALUE) {
            rawValue = (int) (value * 10.0f);
        } else {
            rawValue = 32768;
        }

        doRequest(ACTION_SENSOR_CONFIGURE_TEMPERATURE, Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_SINT16, rawValue), RQIType.WRITE_BPP, responseListener);
    }

    public void writeTxPower(short value, ResponseListener responseListener) {
        BlkiLog.debug("writeTxPower: value=" + value);
        // Written behind the flash flag, so the reply's value is at offset 1.
        doRequest(ACTION_BLUETOOTH_CONFIGURE_TXPOWER, addSaveToFlash(Util.intToHexByteArray(BluetoothGattCharacteristic.FORMAT_SINT8, value)), RQIType.WRITE_BPP, responseListener);
    }

    protected void broadcastUpdate(final Intent intent) {
        // Without a registered receiver the intent is dropped. Otherwise its action gets the
        // per-device prefix, which changes the passed intent, and delivery is limited to this
        // app's package.
        if (mBroadcastReceiver != null) {
            intent.setAction(mBroadcastReceiver.getAppId() + intent.getAction());
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Produces a successful ACTION_REQUEST_DONE without a GATT operation, registering the listener
     * first so onResponse finds it.
     */
    void broadcastResponseData(String requestName, byte[] data, RQIType requestType, ResponseListener responseListener) {
        if (responseListener != null) {
            addResponseListener(responseListener, WelnovanAction.from(requestType.equals(RQIType.WRITE_BPP) || requestType.equals(RQIType.WRITE_CHARACTERISTIC), requestName));
        }

        Intent intent = new Intent(ACTION_REQUEST_DONE);
        intent.putExtra(EXTRA_REQUEST_NAME, requestName);
        intent.putExtra(EXTRA_RESPONSE_STATUS, BPPResultCodes.BPPSuccess.getResultcode());
        intent.putExtra(EXTRA_RESPONSE_DATA, data);
        intent.putExtra(EXTRA_REQUEST_TYPE, requestType);
        this.broadcastUpdate(intent);
    }

    /**
     * Like broadcastResponseData but with an error status and no data extra, so the handlers see
     * null data.
     */
    void broadcastResponseError(String requestName, BPPResultCodes errorStatus, RQIType requestType, ResponseListener responseListener) {
        if (responseListener != null) {
            addResponseListener(responseListener, WelnovanAction.from(requestType.equals(RQIType.WRITE_BPP) || requestType.equals(RQIType.WRITE_CHARACTERISTIC), requestName));
        }

        Intent intent = new Intent(ACTION_REQUEST_DONE);
        intent.putExtra(EXTRA_REQUEST_NAME, requestName);
        intent.putExtra(EXTRA_RESPONSE_STATUS, errorStatus.getResultcode());
        intent.putExtra(EXTRA_REQUEST_TYPE, requestType);
        this.broadcastUpdate(intent);
    }

    /**
     * Order: find the listener, remove it unless it must wait for a notification, turn an error
     * status into ResponseException, else decode the data. A notify action with a successful reply
     * and no force keeps its listener, e.g. the pairing write answer; the notification later
     * removes it. Null data gives a null item, and any decoding exception reaches the listener as
     * an error.
     */
    void onResponse(final WelnovanAction action, byte[] data, byte status, boolean notify, boolean downgradeForce) {
        ResponseListener responseListener = null;

        try {
            if (action == null) {
                BlkiLog.error("onResponse: welnovanAction is null");
                return;
            }

            responseListener = getResponseListener(action);
    
            if (responseListener == null) {
                BlkiLog.warn("onResponse: responseListener is null: %s", action.toString());
                return;
            }
    
            BlkiLog.debug("onResponse: " + action);
    
            boolean downgrade = action.isNotify() && !downgradeForce;
    
            if (status != 0 || !downgrade) {
                removeResponseListener(action);
            }
    
            if (status != 0) {
                throw new ResponseException(ResponseStatus.from(status));
            }
    
            WelnovanDataItem<?> welnovanDataItem;
    
            if (action.isNotify() && notify) {
                welnovanDataItem = (data != null) ? getNotification(action, data) : null;
                responseListener.onNotify(new ResponseData<>(action, welnovanDataItem));
            } else {
                welnovanDataItem = (data != null) ? getResponse(action, data) : null;
                responseListener.onResponse(new ResponseData<>(action, welnovanDataItem));
            }
        } catch (ResponseException e) {
            responseListener.onError(new ResponseError(action, e.getErrorStatus()));
        } catch (Exception e) {
            responseListener.onError(new ResponseError(action, ResponseStatus.InvalidDataFormatOrRange));
        } finally {
            // a finished response always releases the active queue group
            if (mActiveQueueGroup != null) {
                // The early returns above also run this block, so every reply handled here
                // releases an active queue group.
                continueRequestQueue();
            }
        }
    }
}
