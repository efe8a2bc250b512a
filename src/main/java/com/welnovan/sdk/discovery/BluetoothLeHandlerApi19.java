/*
 * Runs BLE scans through BluetoothAdapter's startLeScan and stopLeScan with one LeScanCallback,
 * forwarding every advertisement unchanged to the BluetoothLeDeviceCallback given at construction.
 */
package com.welnovan.sdk.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.welnovan.sdk.logging.BlkiLog;

class BluetoothLeHandlerApi19 implements IBluetoothLeHandler {

    private Context context;
    private BluetoothLeDeviceCallback callback;
    private BluetoothAdapter mBluetoothAdapter;

    BluetoothLeHandlerApi19(Context context, BluetoothLeDeviceCallback deviceCallback) {
        this.context = context;
        this.callback = deviceCallback;
    }

    /**
     * Looks the adapter up once and keeps it. A missing service or adapter yields null without
     * being stored, so the next call tries again.
     */
    private BluetoothAdapter getBluetoothAdapter() {
        try {
            if (mBluetoothAdapter == null) {
                final BluetoothManager bluetoothManager = (BluetoothManager) context
                        .getSystemService(Context.BLUETOOTH_SERVICE);
                mBluetoothAdapter = bluetoothManager.getAdapter();
            }
            return mBluetoothAdapter;
        } catch (Exception ex) {
            BlkiLog.error("getBluetoothAdapter.error: " + ex.getMessage());
            return null;
        }
    }

    @Override
    public boolean startScan() {
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();

        // The null check comes first, so startLeScan is never called on a null adapter; the same
        // callback instance is what lets stopScan cancel this scan.
        if (bluetoothAdapter != null && bluetoothAdapter.startLeScan(mLeScanCallback)) {
            BlkiLog.debug("startLeScan successful");
            return true;
        } else {
            BlkiLog.error("startLeScan NOT successfull");
            return false;
        }
    }

    @Override
    public boolean stopScan() {
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();

        // Returns true whenever an adapter exists, because stopLeScan reports no result.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(mLeScanCallback);
            BlkiLog.debug("stopLeScan successful");
            return true;
        } else {
            BlkiLog.error("startLeScan NOT successfull");
            return false;
        }
    }

    //region scan callbacks

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback
            () {
        // Passes each result straight through; onScanFailed is never called from this class.
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[]
                scanRecord) {
            callback.onDeviceFound(device, rssi, scanRecord);
        }
    };

    //endregion
}
