/*
 * Stores beacon statistics taken from scan results and later uploads them to the cloud from a
 * scheduled job. saveWelnovanStats filters DiscoveryData into basic and Eddystone updates and
 * upserts both on a background thread. pushToCloud, started by MonitoringJobService, reads
 * pushable rows, sends them, marks them pushed, deletes day rows older than two days, and reports
 * through the job finisher whether the job should be rescheduled. cancelJob only sets a volatile
 * flag that pushToCloud checks before sending. The static scheduling helpers build JobInfo objects
 * in MonitoringJobService and submit them to JobScheduler.
 */
package com.welnovan.sdk.monitoring;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.appspot.welnovan_info_app_dev.monitoring.model.BlukiiStat;
import com.welnovan.sdk.cloud.WelnovanCloudError;
import com.welnovan.sdk.common.WelnovanController;
import com.welnovan.sdk.discovery.DiscoveryData;
import com.welnovan.sdk.internal.Arg;
import com.welnovan.sdk.internal.Async;
import com.welnovan.sdk.internal.Mirror;
import com.welnovan.sdk.logging.BlkiLog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This manager handles the push, converting and saving for monitoring data.
 * The push is realised by given {@link MonitoringJobService.IJobFinisher} callback,
 * which is passed by MonitoringJobService.
 */
final class MonitoringManager {

    /**
     * Logged as a warning instead of the raw exception when the cloud call fails with an
     * unauthorized error.
     */
    private final static String PUSH_FAILED_CAUSED_BY_UNAUTHORIZED_ERROR_MESSAGE =
            "Push Monitoring data failed caused by an unauthorized error.\n" +
                    "If you want to provide Monitoring Data for welnovan devices please provide a correct api key.\n" +
                    "You can get a free API key with Basic Permissions in your welnovan Manager Account.\n" +
                    "If you don't want to provide Monitoring Data, please consider to deactivate the feature via DiscoverySettings.";
    /**
     * Two days is 2 × 86,400,000 = 172,800,000 ms, subtracted from the current time to get the
     * deletion cutoff.
     */
    private static final long TIME_UNTIL_DELETE = TimeUnit.DAYS.toMillis(2);

    private final Context mContext;
    /**
     * Volatile because onStopJob sets it on the service's thread while the push reads it on the
     * Async worker.
     */
    private volatile boolean mJobCanceled;

    /**
     * Creates a Monitoring Manager and use the given {@link Context}.
     */
    MonitoringManager(Context context) {
        mContext = context;
    }

    /**
     * Saves converted Welnovan Stats of DiscoveryData.
     */
    static void saveWelnovanStats(final Context context, final ArrayList<DiscoveryData> data) {
        // Calling data.size() means a null list throws here, before any background work is queued.
        BlkiLog.debug("saveWelnovanStats: data.length=" + data.size());

        // Both upserts run in one background task, basic first and then Eddystone. Either list may
        // be empty when no entry passes its filter.
        Async.process(() -> {
            MonitoringDatabase.db(context).welnovanStatsDao().
                    upsertBasic(extractBasic(data));
            MonitoringDatabase.db(context).welnovanStatsDao().
                    upsertEddystone(extractEddystone(data));
        });
    }

    /**
     * Extracts and converts Welnovan data to {@link WelnovanStatsBasicUpdate}.
     */
    private static List<WelnovanStatsBasicUpdate> extractBasic(List<DiscoveryData> data) {
        final List<WelnovanStatsBasicUpdate> basicUpdates = new ArrayList<>();
        for (DiscoveryData datum : data) {
            // Entries with a null id, with the literal placeholder id, or with battery equal to
            // Integer.MIN_VALUE are skipped. Such an entry can still yield an Eddystone update.
            if (datum.getWelnovanId() != null &&
                    !datum.getWelnovanId().equals("welnovan BXXXXX XXXXXXXXXXXX") &&
                    datum.getBattery() != Integer.MIN_VALUE) {
                basicUpdates.add(WelnovanStatsBasicUpdate.from(datum));
            }
        }
        return basicUpdates;
    }

    /**
     * Extracts and converts Eddystone data to {@link WelnovanStatsEddystoneUpdate}.
     */
    private static List<WelnovanStatsEddystoneUpdate> extractEddystone(List<DiscoveryData> data) {
        final List<WelnovanStatsEddystoneUpdate> eddystoneUpdates = new ArrayList<>();
        for (DiscoveryData datum : data) {
            // An Eddystone update needs Eddystone data plus either a non-zero active time or a
            // battery other than Integer.MIN_VALUE. For example, activeTime 0.0 with battery 80
            // still qualifies.
            if (datum.getWelnovanId() != null &&
                    !datum.getWelnovanId().equals("welnovan BXXXXX XXXXXXXXXXXX") &&
                    datum.getEddystoneData() != null &&
                    (datum.getEddystoneData().getActiveTime() != 0.0F ||
                            datum.getEddystoneData().getBattery() != Integer.MIN_VALUE)) {
                eddystoneUpdates.add(WelnovanStatsEddystoneUpdate.from(datum));
            }
        }
        return eddystoneUpdates;
    }

    /**
     * Cancels the job.
     */
    void cancelJob() {
        // Setting the flag does not interrupt anything. A push that has already passed the
        // cancellation check still runs to completion.
        mJobCanceled = true;
    }

    /**
     * Pushes all recorded monitoring data to welnovan cloud.
     * Is used from {@link MonitoringJobService}.
     */
    void pushToCloud(final MonitoringJobService.IJobFinisher jobFinisher) {
        // Run on the Async Thread
        Async.process(() -> {
            // Get Recorded Items
            final List<WelnovanStatsEntity> recordedItems = MonitoringDatabase.db(mContext).welnovanStatsDao().getPushableItems();
            // An empty result finishes successfully without rescheduling. Because this is checked
            // before the flag, an empty result wins even over a cancellation.
            if (recordedItems.size() == 0) {
                BlkiLog.info("MonitoringJob: No items to push!");
                jobFinisher.onJobFinished(false);
                return;
            }

            // On cancellation nothing is sent, and passing true asks the scheduler to retry later.
            if (mJobCanceled) {
                BlkiLog.info("MonitoringJob: Job was canceled by system!");
                jobFinisher.onJobFinished(true);
                return;
            }

            try {
                // Push recorded items to welnovan cloud
                BlkiLog.debug("MonitoringJob: pushToCloud %d items.", recordedItems.size());
                // monitorWelnovanStats is called on the cloud object by name, with the context
                // declared as Context. An exception thrown by that method arrives wrapped in an
                // InvocationTargetException.
                Mirror.call(WelnovanController.getInstance().getCloud(), "monitorWelnovanStats", Arg.from(convert(recordedItems)), Arg.from(mContext).as(Context.class));

                // Update database item to isPushed true
                MonitoringDatabase.db(mContext).welnovanStatsDao().updatePush(setPushed(recordedItems));

                // Update database by deleting too old items.
                final long timeUntilDelete = System.currentTimeMillis() - TIME_UNTIL_DELETE;
                // The cutoff is formatted as a yyyyMMdd day string, so the cutoff is a whole day
                // rather than an exact millisecond time. Rows are only marked pushed after the
                // cloud call returns, so a failed call leaves them pushable for the next run.
                final int deletions = MonitoringDatabase.db(mContext).welnovanStatsDao().deleteOlderThan(Util.toDate(timeUntilDelete));

                // Deleted items
                BlkiLog.debug("MonitoringJob: Deleted %d items!", deletions);

                jobFinisher.onJobFinished(false);
            } catch (InvocationTargetException e) {
                // Both the unauthorized branch and the other branch return true, so the job is
                // rescheduled. Only the log text differs.
                if (isUnauthorized(e)) {
                    BlkiLog.warn(PUSH_FAILED_CAUSED_BY_UNAUTHORIZED_ERROR_MESSAGE);
                } else {
                    BlkiLog.error(e.toString());
                }
                jobFinisher.onJobFinished(true);
            } catch (Exception e) {
                // Any other failure, for example from the database updates, also finishes the job
                // with a reschedule request.
                BlkiLog.error(e.toString());
                jobFinisher.onJobFinished(true);
            }
        });
    }

    /**
     * Checks if called {@link Mirror#call(Object, String, Arg...)} method error is an {@link WelnovanCloudError#UNAUTHORIZED}.
     * @param invocationError An error of called methode from {@link Mirror#call(Object, String, Arg...)}.
     * @return True if error is an unauthorized error.
     */
    private boolean isUnauthorized(InvocationTargetException invocationError) {
        Throwable error = invocationError.getTargetException();
        // A missing cause or message counts as not unauthorized. Otherwise the cause's message is
        // searched for the enum constant's name as a substring.
        if (error == null || error.getMessage() == null) {
            return false;
        }
        return error.getMessage().contains(WelnovanCloudError.UNAUTHORIZED.name());
    }

    /**
     * Changes all recorded items to be pushed.
     */
    private static List<WelnovanStatsCore> setPushed(List<WelnovanStatsEntity> recordedItems) {
        final List<WelnovanStatsCore> itemsForUpdate = new ArrayList<>();
        for (WelnovanStatsEntity item : recordedItems) {
            // Each entity is converted to a core copy with pushed set to true, and updatePush
            // receives these copies.
            WelnovanStatsCore core = WelnovanStatsCore.from(item);
            core.pushed = true;
            itemsForUpdate.add(core);
        }
        return itemsForUpdate;
    }

    /**
     * Converts recorded items to {@link ArrayList<BlukiiStat>}, which can be push to Welnovan Cloud.
     */
    private static ArrayList<BlukiiStat> convert(List<WelnovanStatsEntity> items) {
        final ArrayList<BlukiiStat> stats = new ArrayList<>();
        for (WelnovanStatsEntity item : items) {
            BlukiiStat stat = new BlukiiStat();
            stat.setWelnovanId(item.welnovanId);
            stat.setTimestamp(item.timestamp);
            // Null battery and activeTime columns are left unset on the stat instead of being
            // passed on.
            if (item.batteryPct != null) {
                stat.setBatteryPct(item.batteryPct);
            }
            if (item.batteryMV != null) {
                stat.setBatteryMV(item.batteryMV);
            }
            if (item.activeTime != null) {
                stat.setActiveTime(item.activeTime);
            }
            stats.add(stat);
        }
        return stats;
    }

    /**
     * Schedules a one shot job.
     */
    static void scheduleOneShotJob(Context context) {
        // Both job kinds use the same SERVICE_ID, so scheduling one replaces any pending job of
        // the other kind in JobScheduler.
        final JobInfo jobInfo = MonitoringJobService.createOneShotJob(context);
        scheduleJob(context, jobInfo);
    }

    /**
     * Schedules a periodically job.
     */
    static void schedulePeriodicJob(Context context) {
        final JobInfo jobInfo = MonitoringJobService.createPeriodicJob(context);
        scheduleJob(context, jobInfo);
    }

    /**
     * Schedules a job.
     */
    private static void scheduleJob(Context context, JobInfo jobInfo) {
        // getSystemService can return null, which is handled below by logging and returning.
        final JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        // The type string from the extras is used only for log messages.
        final String jobType = jobInfo.getExtras().getString(MonitoringJobService.EXTRA_JOB_TYPE);

        if (jobScheduler == null) {
            BlkiLog.error("MonitoringJob {%s} schedule failed! No JobScheduler available.", jobType);
            return;
        }

        if (jobScheduler.schedule(jobInfo) == JobScheduler.RESULT_SUCCESS) {
            BlkiLog.debug("MonitoringJob {%s} successfully scheduled!", jobType);
        } else {
            BlkiLog.error("MonitoringJob {%s} failed while scheduling!", jobType);
        }
    }

}
