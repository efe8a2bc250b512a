package com.welnovan.sdk.monitoring;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import com.welnovan.sdk.logging.BlkiLog;

import java.util.concurrent.TimeUnit;

/**
 * This Job Service handles to push all monitoring data to welnovan cloud.
 * The Job can be schedule one shot or periodically.
 */
public final class MonitoringJobService extends JobService {

    static final String EXTRA_JOB_TYPE = "type";

    /**
     * Both job kinds share this id, so scheduling one replaces a pending job of the other kind.
     */
    private static final int SERVICE_ID = MonitoringJobService.class.getName().hashCode();
    private static final long JOB_PERIODICALLY = TimeUnit.HOURS.toMillis(6);
    /**
     * A one-shot job waits at least 20 seconds and is forced to run by 60 minutes even if
     * constraints are unmet.
     */
    private static final long JOB_DELAY = TimeUnit.SECONDS.toMillis(20);
    private static final long JOB_DEADLINE = TimeUnit.MINUTES.toMillis(60);

    /**
     * Kept so the finisher can report completion for the job started in onStartJob.
     */
    private JobParameters mJobParameters;
    private MonitoringManager mMonitoringManager;

    /**
     * The IJobFinisher is a callback which must be called from background threads to notify
     * Bluekii SDK that the service can be terminated.
     * If the Service is stop Welnovan SDK calls {@link MonitoringJobService#onStopJob(JobParameters)}.
     */
    interface IJobFinisher {

        void onJobFinished(boolean rescheduleAtFail);
    }

    /**
     * This IJobFinisher is used in {@link MonitoringManager}
     * for initialization and for pushing recorded monitoring data to welnovan cloud.
     */
    private final IJobFinisher jobFinisher = new IJobFinisher() {
        @Override
        public void onJobFinished(boolean rescheduleAtFail) {
            if (rescheduleAtFail) {
                BlkiLog.warn("MonitoringJob execution failed!");
            }

            // Must be called for every started job, or the scheduler keeps the job held until it
            // times out.
            MonitoringJobService.this.jobFinished(mJobParameters, rescheduleAtFail);

            if (!rescheduleAtFail) {
                BlkiLog.debug("MonitoringJob successfully finished!");
            }
        }
    };

    /**
     * Creates a one shot JobInfo.
     */
    static JobInfo createOneShotJob(Context context) {
        BlkiLog.debug("MonitoringJob {OneShot} created.");

        final ComponentName componentName = new ComponentName(context, MonitoringJobService.class);
        final JobInfo.Builder builder = new JobInfo.Builder(SERVICE_ID, componentName);
        // Persisted jobs survive reboot, which needs the RECEIVE_BOOT_COMPLETED permission.
        builder.setPersisted(true);
        builder.setMinimumLatency(JOB_DELAY);
        builder.setOverrideDeadline(JOB_DEADLINE);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setRequiresDeviceIdle(false);
        builder.setRequiresCharging(false);
        // The battery-not-low constraint exists only from API 26, so older devices skip it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setRequiresBatteryNotLow(true);
        }

        final PersistableBundle extras = new PersistableBundle();
        extras.putString(EXTRA_JOB_TYPE, "OneShot");
        builder.setExtras(extras);

        return builder.build();
    }

    /**
     * Creates a periodically JobInfo.
     */
    static JobInfo createPeriodicJob(Context context) {
        BlkiLog.debug("MonitoringJob {Periodically} created.");

        final ComponentName componentName = new ComponentName(context, MonitoringJobService.class);
        final JobInfo.Builder builder = new JobInfo.Builder(SERVICE_ID, componentName);
        builder.setPersisted(true);
        // Runs about every 6 hours, with no delay or deadline since periodic jobs cannot have
        // them.
        builder.setPeriodic(JOB_PERIODICALLY);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        final PersistableBundle extras = new PersistableBundle();
        extras.putString(EXTRA_JOB_TYPE, "Periodically");
        builder.setExtras(extras);

        return builder.build();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        BlkiLog.debug("MonitoringJob successfully started!");

        mJobParameters = params;
        mMonitoringManager = new MonitoringManager(this.getApplicationContext());
        mMonitoringManager.pushToCloud(this.jobFinisher);

        // True tells the system work continues on another thread and jobFinished will be called
        // later.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        BlkiLog.debug("MonitoringJob stopped!");

        // Only sets a flag; a push already past the flag check still runs to the end.
        mMonitoringManager.cancelJob();

        // True asks the scheduler to reschedule the stopped job.
        return true;
    }
}
