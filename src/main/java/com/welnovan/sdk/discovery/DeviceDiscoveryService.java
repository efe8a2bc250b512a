/*
 * A locally bound service that owns the DeviceDiscoveryWorker doing the scans. The manager binds,
 * gets this instance through ServiceBinder, calls initialize and then startScanJob or stopScanJob.
 * Scan calls made before initialize do nothing because the worker is still null. Destroying the
 * service also shuts the worker down.
 */
package com.welnovan.sdk.discovery;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.welnovan.sdk.logging.BlkiLog;

public final class DeviceDiscoveryService extends Service {

    private final IBinder mBinder = new ServiceBinder();
    private DeviceDiscoveryWorker worker;

    void initialize(DiscoverySettings discoverySettings) {
        worker = new DeviceDiscoveryWorker(discoverySettings);
    }

    @Override
    public IBinder onBind(Intent intent) {
        BlkiLog.debug("onBind Service");
        return mBinder;
    }

    @Override
    public void onCreate() {
        BlkiLog.debug("onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (worker != null)
            worker.onDestroy();
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: if the system kills the service, it is not recreated until it is
        // started or bound again.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        BlkiLog.debug("onUnbind Service");
        return super.onUnbind(intent);
    }

    void startScanJob(int delay, boolean continuous) {
        BlkiLog.debug("startScanJob: delay=" + delay + ", continuous=" + continuous);
        if (worker != null)
            worker.startScanJob(getApplicationContext(), delay, continuous, null);
    }

    void stopScanJob() {
        BlkiLog.debug("stopScanJob");
        if (worker != null)
            worker.stopScanJob(getApplicationContext());
    }

    class ServiceBinder extends Binder {

        DeviceDiscoveryService getService() {
            return DeviceDiscoveryService.this;
        }
    }
}
