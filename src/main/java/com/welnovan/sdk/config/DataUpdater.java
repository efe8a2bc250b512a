/*
 * Runs a two-phase sync over one connection: update() connects, and the connect callback starts
 * readDevice(). Reads and writes are started by reflective calls on the Welnovan and tracked in
 * mRequestActions. Each response or error removes its action and calls checkActionsFinished().
 * When the list is empty, that call starts writeDevice(), or, once mWriteActionsRunning is set,
 * writeFinished(). After the connection is up, each phase ends with disconnect(), except after a
 * secure-mode write, and onDisconnected() then calls updateDone() to report. Only the refusals in
 * update() report without ever connecting.
 */
package com.welnovan.sdk.config;

import com.welnovan.sdk.config.datatype.EnergySaveSettings;
import com.welnovan.sdk.config.datatype.SmartBeaconSecureMode;
import com.welnovan.sdk.logging.BlkiLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Syncs cloud values onto a connected Welnovan: connect, read every unlocked item that has a cloud
 * value, then write back only the values that differ, and report once through the listener.
 */
class DataUpdater {

    private Welnovan mWelnovan;
    private DataUpdateListener mListener;

    /**
     * Cloud secure mode held back by writeDevice() so that it is sent after every other value;
     * while it is non-null, writeFinished() does not disconnect.
     */
    private SmartBeaconSecureMode mWriteSmartBeaconSecureMode;
    /**
     * Actions started and not yet answered; when this list becomes empty, the current phase ends.
     */
    private List<WelnovanAction> mRequestActions;
    /**
     * Read actions that got a response; writeDevice() walks only these.
     */
    private List<WelnovanAction> mReadActions;
    /**
     * Actions answered during the write phase, handed to the listener.
     */
    private List<WelnovanAction> mWriteActions;
    /**
     * Failed actions, kept in their write form; any entry turns the result into
     * ErrorFailedActions.
     */
    private List<WelnovanAction> mErrorActions;

    /**
     * Stays Undefined until some branch sets it; updateDone() logs an error if it is still
     * Undefined, e.g. after a normal disconnect before any phase finished.
     */
    private DataUpdateStatus mResultUpdateStatus = DataUpdateStatus.Undefined;
    /**
     * Selects the phase: while false, responses go to mReadActions and an empty pending list
     * starts writeDevice(); while true, they go to mWriteActions and lead to writeFinished().
     */
    private boolean mWriteActionsRunning = false;
    /**
     * Set just before connecting and cleared in updateDone(); an update() call while it is set is
     * refused with ErrorUpdateRunning.
     */
    private boolean mUpdateRunning = false;

    DataUpdater(Welnovan welnovan) {
        BlkiLog.debug("DataUpdater: welnovan=" + welnovan.getBluetoothDeviceName());
        mWelnovan = welnovan;
    }

    /**
     * Called after every response and every error; it does nothing while requests are still
     * pending, so a phase moves on only with its last answer.
     */
    private void checkActionsFinished() {
        BlkiLog.debug("checkActionsFinished: actions empty=%b",mRequestActions.isEmpty());
        if (mRequestActions.isEmpty()) {
            if (mWriteActionsRunning) {
                writeFinished();
            } else {
                writeDevice();
            }
        }
    }

    /**
     * Equality uses the cloud value's equals(), so a null device value always counts as different:
     * cloud 5 with device null is written, cloud 5 with device 5 is not.
     */
    private boolean dataItemNeedsUpdate(WelnovanDataItem<?> dataItem) {
        // we like to check if the data (from the cloud) needs to be set to the device:
        // -> no deviceValue set
        // || deviceValue is not (isEqualTo) cloudValue
        // && cloudValue is set
        // && local dataItem is not modified (local user action)
        boolean needsUpdate = dataItem != null &&
                dataItem.getCloudValue() != null && !dataItem.getCloudValue().equals(dataItem.getDeviceValue()) && !dataItem.isModified();
        return needsUpdate;
    }

    private void disconnect() {
        mWelnovan.disconnect();
    }

    /**
     * Looks up the action for the same GATT action with the write flag set; failed reads and
     * errors are recorded in this form.
     */
    private WelnovanAction getWriteAction(WelnovanAction action) {
        return WelnovanAction.from(true,action.getGattAction());
    }

    /**
     * Runs once connected and queues one read for each available, readable, unlocked item that has
     * a cloud value; if none could be queued, the sync ends here without a write phase.
     */
    private void readDevice() {
        BlkiLog.debug("readDevice");

        // Any other type ends the sync with ErrorUnsupportedType; the status is set before
        // disconnect() because onDisconnected() reports it.
        if (mWelnovan.isSensorBeacon() || mWelnovan.isSmartBeacon()) {
            // go ahead
        } else {
            // unsupported type of Welnovan (no sensor beacon or smart beacon)
            mResultUpdateStatus = DataUpdateStatus.ErrorUnsupportedType;
            disconnect();
            return;
        }

        WelnovanData welnovanData = mWelnovan.getWelnovanData();

        // Without cloud data in sync state DATA there is nothing to compare, so the sync ends with
        // ErrorNoCloudData.
        if (!welnovanData.getSyncState().equals(WelnovanDataSyncStatus.DATA)) {
            mResultUpdateStatus = DataUpdateStatus.ErrorNoCloudData;
            disconnect();
            return;
        }

        // read all device values (check what can be read)

        for (WelnovanAction welnovanAction : WelnovanAction.getCloudSupportedList()) {
            BlkiLog.debug("readDevice: welnovanAction=%s",welnovanAction.name());
            // Only actions that the connected Welnovan reports as available are considered.
            if (mWelnovan.check(welnovanAction)) {
                BlkiLog.verbose("readDevice: isCommand=%s",welnovanAction.name());

                // do not try to read from actions that are write only commands
                if (welnovanAction.isWriteAction()) {
                    // reading not supported
                    continue;
                } else {
                    BlkiLog.verbose("readDevice: isReadAction=%s",welnovanAction.name());
                }

                // action available

                // try to find dataItem
                String dataItemId = welnovanAction.getDataItemId();
                if (dataItemId == null) {
                    // no data item, only supported for checking availability of values, e.g. Custom Data values
                    continue;
                } else {
                    BlkiLog.verbose("readDevice: hasDataItem=%s",welnovanAction.name());
                }

                // exclude locked items
                boolean isUnlocked = !welnovanData.isLocked(dataItemId);
                if (isUnlocked) {
                    BlkiLog.verbose("readDevice: isUnlocked=%s",welnovanAction.name());
                } else {
                    continue;
                }

                WelnovanDataItem<?> dataItem = welnovanData.getDataItem(dataItemId);

                // has cloud value ?
                boolean hasCloudValue = dataItem.getCloudValue() != null;
                if (hasCloudValue) {
                    BlkiLog.verbose("readDevice: hasCloudValue=%s",welnovanAction.name());
                } else {
                    continue;
                }

                // now, this is the action to be read (execution of GATT action)
                readValue(welnovanAction);
            }
        }
        // Reached when nothing qualified or every read failed to start: zero candidates give
        // UpToDate, two failed reads give ErrorFailedActions.
        if (mRequestActions.isEmpty()) {
            // read has finished.
            mResultUpdateStatus = mErrorActions.isEmpty() ? DataUpdateStatus.UpToDate : DataUpdateStatus.ErrorFailedActions;
            disconnect();
        }
    }

    /**
     * Calls the public config method named by the action with only the response listener; a
     * successful call adds the action to the pending list, while a thrown exception records it as
     * failed with no response awaited.
     */
    private void readValue(WelnovanAction welnovanAction) {
        BlkiLog.debug("readValue: welnovanAction=%s",welnovanAction.name());
        try {
            Object[] parameters = {mResponseListener};
            Class<?>[] paramTypes = {ResponseListener.class};
            Util.invokePublicMethod(mWelnovan,welnovanAction.getConfigAction(),parameters,paramTypes);
            // add to running actions
            mRequestActions.add(welnovanAction);
        } catch (Exception e) {
            BlkiLog.error("readValue: request failed error=%s",e.getMessage());
            mErrorActions.add(getWriteAction(welnovanAction));
        }
    }

    /**
     * All reporting goes through here. The data is marked device-up-to-date only for UpToDate or
     * Success, and the running flag is cleared before the listener is called, so an update() from
     * inside the callback is not refused.
     */
    private void updateDone() {
        BlkiLog.debug("updateDone: status=%s, mWriteActions=%d, mErrorActions=%d",mResultUpdateStatus.name(), mWriteActions.size(), mErrorActions.size());

        if (mResultUpdateStatus.equals(DataUpdateStatus.Undefined)) {
            BlkiLog.error("status is undefined");
        }

        if (mResultUpdateStatus.equals(DataUpdateStatus.UpToDate) || mResultUpdateStatus.equals(DataUpdateStatus.Success)) {
            // cloud and device are now synchronised
            WelnovanData welnovanData = mWelnovan.getWelnovanData();
            welnovanData.setDeviceUpToDate(true);
        }

        mUpdateRunning = false;
        mListener.onDataUpdateDone(mResultUpdateStatus, mWriteActions, mErrorActions);
    }

    private void writeDevice() {
        // Switches response routing to the write phase and clears any leftover pending entries
        // before writes start.
        mWriteActionsRunning = true; // write after read
        mRequestActions.clear();

        WelnovanData welnovanData = mWelnovan.getWelnovanData();

        // write all read cloud values to device if device values differ
        for (final WelnovanAction action : mReadActions) {

            BlkiLog.debug("writeDevice: action=%s",action.name());

            WelnovanDataItem<?> dataItem = welnovanData.getDataItem(action.getDataItemId());

            boolean needsUpdate = dataItemNeedsUpdate(dataItem);

            if (needsUpdate) {
                BlkiLog.verbose("writeDevice: needsUpdate=%s",action.name());

                WelnovanAction writeAction = getWriteAction(action);
                BlkiLog.verbose("writeDevice: writeAction=%s",writeAction.name());
                // secure beacon mode must be written last, because there is no response in this case
                if (writeAction.equals(WelnovanAction.SmartBeaconWriteSecureMode)) {
                    mWriteSmartBeaconSecureMode = ((SmartBeaconSecureMode) dataItem.getCloudValue());
                    BlkiLog.debug("writeDevice: secureBeaconMode=%b => write value at last",mWriteSmartBeaconSecureMode.isEnabled());
                    continue;
                } else if (writeAction.equals(WelnovanAction.WriteEnergySaveSettings)) {
                    // Energy save settings are written with the cloud values but the device's
                    // state: the cloud object's state is overwritten in place, so cloud true and
                    // device false writes false and leaves the cloud item holding false.
                    EnergySaveSettings settingsDevice = (EnergySaveSettings)dataItem.getDeviceValue();
                    EnergySaveSettings settingsCloud = (EnergySaveSettings)dataItem.getCloudValue();
                    if (settingsCloud.isState() != settingsDevice.isState()) {
                        boolean oldState = settingsCloud.isState();
                        settingsCloud.setState(settingsDevice.isState());
                        BlkiLog.debug("writeDevice: changed settingsCloud.state to settingsDevice.state: "+settingsDevice.isState()+" (setingsCloud.state was: "+oldState+")");
                    }
                }
                writeValue(writeAction,dataItem.getCloudValue());
            }
        }

        // Sent after the loop so that it is the last request.
        if (mWriteSmartBeaconSecureMode != null) {
            BlkiLog.debug("writeDevice: writeSecureBeaconMode=%b",mWriteSmartBeaconSecureMode.isEnabled());
            writeValue(WelnovanAction.SmartBeaconWriteSecureMode,mWriteSmartBeaconSecureMode);
        }

        // No write was started, e.g. every item already matched, so the sync ends as UpToDate, or
        // as ErrorFailedActions if any read or write failed.
        if (mRequestActions.isEmpty()) {
            // no actions at all .. update is done !
            mResultUpdateStatus = mErrorActions.isEmpty() ? DataUpdateStatus.UpToDate : DataUpdateStatus.ErrorFailedActions;
            disconnect();
        }
    }

    private void writeFinished() {
        BlkiLog.debug("writeFinished");
        // A failure in either phase gives ErrorFailedActions instead of Success.
        mResultUpdateStatus = mErrorActions.isEmpty() ? DataUpdateStatus.Success : DataUpdateStatus.ErrorFailedActions;
        if (mWriteSmartBeaconSecureMode != null) {
            // we can not trigger a disconnect here, because secure beacon mode will invoke a reboot with no response
            BlkiLog.debug("writeFinished: secureBeaconMode => no disconnect triggered");
        } else {
            BlkiLog.debug("writeFinished.disconnect");
            disconnect();
        }
    }

    /**
     * Extracts the named field from the value if the action names one, then checks the result
     * against the action's data type; a mismatch or any exception records the action as failed
     * instead of pending.
     */
    private void writeValue(WelnovanAction welnovanAction, Object value) {
        BlkiLog.debug("writeValue: action=%s",welnovanAction.name());
        try {
            if (welnovanAction.getDataField() != null) {
                // get the field value of the data object
                value = Util.getField(value,welnovanAction.getDataField());
            }
            if (welnovanAction.getDataType() != null && welnovanAction.getDataType().isInstance(value)) {
                Class<?> dataType = welnovanAction.getDataType();
                // The primitive class is read from the wrapper's static TYPE field so that the
                // reflective lookup matches a primitive parameter; a class without that field,
                // such as String, throws and keeps its own class.
                try {
                    // change Integer to int, for instance
                    dataType = (Class)dataType.getField("TYPE").get(null);
                    BlkiLog.debug("writeValue: Change data type to primitive: %s",dataType.getName());
                } catch (Exception e) {
                    // no primitive: Boolean, String, ...
                    BlkiLog.debug("writeValue: no primitive: %s",dataType.getName());
                }


                // The config method is looked up with the signature (value type,
                // ResponseListener).
                Object[] parameters = {value, mResponseListener};
                Class<?>[] paramTypes = {dataType, ResponseListener.class};
                Util.invokePublicMethod(mWelnovan,welnovanAction.getConfigAction(),parameters,paramTypes);
                // add to running actions
                mRequestActions.add(welnovanAction);
            } else {
                throw new RuntimeException("Type mismatch");
            }
        } catch (Exception e) {
            BlkiLog.error("writeValue: request failed for action=%s: error=%s",welnovanAction.name(),e.getMessage());
            mErrorActions.add(welnovanAction);
        }
    }

    /**
     * Fresh result lists are created on every call, even a refused one. The call is then refused
     * if an update is running or the Welnovan is already ready; otherwise it connects, and the
     * rest runs from the connection callbacks.
     */
    void update(DataUpdateListener listener) {

        mListener = listener;

        mRequestActions = new ArrayList<>();
        mReadActions = new ArrayList<>();
        mWriteActions = new ArrayList<>();
        mErrorActions = new ArrayList<>();

        BlkiLog.debug("update");

        if (mUpdateRunning) {
            mResultUpdateStatus = DataUpdateStatus.ErrorUpdateRunning;
            updateDone();
            return;
        }

        // The updater opens and closes the connection itself, so a Welnovan that is already ready
        // is refused with ErrorConnected.
        if (mWelnovan.isReady()) {
            mResultUpdateStatus = DataUpdateStatus.ErrorConnected;
            updateDone();
            return;
        }

        mUpdateRunning = true;

        mWelnovan.connect(onWelnovanConnectionListener);
    }

    private final ConnectionListener onWelnovanConnectionListener = new ConnectionListener() {
        @Override
        public void onConnected() {
            BlkiLog.Init.setWelnovanId(mWelnovan.getBluetoothDeviceName());
            BlkiLog.debug("onConnected");
            readDevice();
        }

        @Override
        public void onDisconnected(DisconnectReason reason) {
            BlkiLog.Init.setWelnovanId(null);
            BlkiLog.debug("onDisconnected: reason=%s",reason.name());
            if (mWriteSmartBeaconSecureMode != null) {
                BlkiLog.debug("onDisconnected: secureBeaconMode=%b",mWriteSmartBeaconSecureMode.isEnabled());
            }
            // Disconnect and Reboot keep the status already set; any other reason overrides it, so
            // e.g. a Timeout after successful writes still reports ErrorConnectionFailed.
            if (!reason.equals(DisconnectReason.Disconnect) &&
                !reason.equals(DisconnectReason.Reboot)) {
                mResultUpdateStatus = DataUpdateStatus.ErrorConnectionFailed;
            }
            updateDone();
        }


    };

    /**
     * Shared by every read and write request; removal from mRequestActions uses equals() on the
     * action carried by the response.
     */
    private ResponseListener mResponseListener = new ResponseListener() {

        @Override
        public void onError(ResponseError error) {
            BlkiLog.error("onError: action=%s, error=%s",error.getAction(),error.getErrorStatus().name());
            // The error list stores the write form, while removal uses the action as reported.
            mErrorActions.add(getWriteAction(error.getAction()));
            mRequestActions.remove(error.getAction());
            checkActionsFinished();
        }

        @Override
        public void onNotify(ResponseData data) {
            // Notifications change neither the pending list nor the phase.
            BlkiLog.debug("onNotify: action=%s",data.getAction());
        }

        @Override
        public void onResponse(ResponseData data) {
            BlkiLog.debug("onResponse: action=%s",data.getAction());
            if (mWriteActionsRunning) {
                mWriteActions.add(data.getAction());
            } else {
                mReadActions.add(data.getAction());
            }
            mRequestActions.remove(data.getAction());
            checkActionsFinished();
        }
    };

}
