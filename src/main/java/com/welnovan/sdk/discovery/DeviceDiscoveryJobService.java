/*
 * Runs a device-discovery scan as an Android scheduled job. onStartJob reads the settings string,
 * delay and continuous flag from the job extras, records this instance's random ID in the shared
 * static DeviceDiscoveryManager.ACTIVE_SERVICEID, and hands the scan to a DeviceDiscoveryWorker.
 * The worker reports completion through a weakly held listener, which ends the job only while this
 * instance's ID is still the active one. onStopJob and onDestroy stop or tear down the worker, and
 * a newer started instance displaces an older one by overwriting the shared ID.
 */
package com.welnovan.sdk.discovery;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.BaseBundle;

import com.welnovan.sdk.logging.BlkiLog;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.security.SecureRandom;

@TargetApi(23)
public class DeviceDiscoveryJobService extends JobService {
    public static final String EXTRA_DISCOVERY_SETTINGS = "com.welnovan.sdk.discovery.DeviceDiscoveryJobService.EXTRA_DISCOVERY_SETTINGS";
    public static final String EXTRA_DELAY = "com.welnovan.sdk.discovery.DeviceDiscoveryJobService.EXTRA_DELAY";
    public static final String EXTRA_CONTINUOUS = "com.welnovan.sdk.discovery.DeviceDiscoveryJobService.EXTRA_CONTINUOUS";
    public static final String EXTRA_JOBFINISHED = "com.welnovan.sdk.discovery.DeviceDiscoveryJobService.EXTRA_JOBFINISHED";
    /**
     * Random per-instance ID compared against ACTIVE_SERVICEID to tell whether this instance is
     * the one currently registered.
     */
    private final int mServiceId;
    Gson gson = new Gson();
    private JobParameters mJobParameters;
    private DeviceDiscoveryWorker worker;

    public DeviceDiscoveryJobService() {
        super();

        mServiceId = (new SecureRandom()).nextInt();

        BlkiLog.debug("DeviceDiscoveryJobService ID=" + mServiceId);
    }

    /**
     * Calls a method by name through reflection, ignoring access modifiers. getDeclaredMethod only
     * finds methods declared on the target's own runtime class, not inherited ones. With a null
     * parameter, the no-argument overload is looked up and paramType is ignored. Lookup and
     * invocation exceptions propagate to the caller.
     */
    public static Object invokeMethod(final Object target, final String name,
                                      final Object parameter,
                                      final Class<?> paramType) throws Exception {
        if (parameter != null) {
            Method method = target.getClass().getDeclaredMethod(name, paramType);
            method.setAccessible(true);
            return method.invoke(target, parameter);
        } else {
            Method method = target.getClass().getDeclaredMethod(name);
            method.setAccessible(true);
            return method.invoke(target);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BlkiLog.debug("onDestroy ID=" + mServiceId);

        // The worker is torn down only when this instance is still active. A mismatch is only
        // logged.
        if (mServiceId == DeviceDiscoveryManager.ACTIVE_SERVICEID) {
            if (worker != null) {
                worker.onDestroy();
            }
        } else {
            BlkiLog.error("onDestroy: ACTIVE_SERVICEID=" + DeviceDiscoveryManager.ACTIVE_SERVICEID);
        }

        // Cleared only when this instance is still registered, so a newer active service keeps its
        // registration.
        if (mServiceId == DeviceDiscoveryManager.ACTIVE_SERVICEID) {
            DeviceDiscoveryManager.ACTIVE_SERVICEID = 0;
        }
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        BlkiLog.info("onStartJob ID=" + mServiceId);

        // Written before any other work, so completion and teardown checks from older instances no
        // longer match.
        DeviceDiscoveryManager.ACTIVE_SERVICEID = mServiceId;

        mJobParameters = jobParameters;

        BaseBundle extras = mJobParameters.getExtras();

        DiscoverySettings settings = DiscoverySettings.fromDataString(
                extras.getString(EXTRA_DISCOVERY_SETTINGS)
        );

        int delay = extras.getInt(EXTRA_DELAY);
        boolean continuous = extras.getBoolean(EXTRA_CONTINUOUS, false);

        worker = new DeviceDiscoveryWorker(settings);
        worker.startScanJob(getApplicationContext(), delay, continuous, new JobFinishedListener(this));

        // Returning true keeps the job running after this method returns, until the listener calls
        // jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters jobParameters) {
        BlkiLog.info("onStopJob ID=" + mServiceId);

        if (worker == null) {
            BlkiLog.error("onStopJob: worker is null");
            return false;
        }

        // The flag is read from the extras of the stored parameters, which the listener marks when
        // the worker has already completed.
        BaseBundle extras = mJobParameters.getExtras();

        boolean finished = extras.getBoolean(EXTRA_JOBFINISHED, false);

        BlkiLog.debug("onStopJob: finished=" + finished);

        // The scan is stopped only if it has not already finished on its own.
        if (!finished) {
            worker.stopScanJob(getApplicationContext());
        }

        // Returning false asks the scheduler not to reschedule the job.
        return false;
    }

    /**
     * Holds the service weakly, so a pending worker callback does not keep a destroyed service
     * alive.
     */
    private static class JobFinishedListener implements DeviceDiscoveryWorker.OnJobFinishedInterface {
        private final WeakReference<DeviceDiscoveryJobService> serviceRef;

        JobFinishedListener(final DeviceDiscoveryJobService sourceService) {
            serviceRef = new WeakReference<DeviceDiscoveryJobService>(sourceService);
        }

        @Override
        public void onJobFinished() {
            DeviceDiscoveryJobService service = serviceRef.get();
            if (service == null) {
                BlkiLog.warn("onJobFinished: service already destroyed, ActiveServiceId=%d", DeviceDiscoveryManager.ACTIVE_SERVICEID);
                return;
            }

            BlkiLog.debug("onJobFinished: ID=" + service.mServiceId);

            int activeServiceId = DeviceDiscoveryManager.ACTIVE_SERVICEID;
            if (service.mServiceId == activeServiceId) {
                BaseBundle extras = service.mJobParameters.getExtras();

                // Marks completion before jobFinished, so a later onStopJob skips stopScanJob.
                extras.putBoolean(EXTRA_JOBFINISHED, true);

                // Passing false reports the job as done without asking for a reschedule.
                service.jobFinished(service.mJobParameters, false);
            } else {
                BlkiLog.error("onJobFinished: finished service is not active service, ActiveServiceId=%d, FinishedServiceId=%d", activeServiceId, service.mServiceId);
            }
        }
    }
}
