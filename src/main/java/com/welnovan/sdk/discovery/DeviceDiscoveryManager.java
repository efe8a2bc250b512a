/*
 * Runs device discovery for the app as a single shared manager. startDiscovery saves the settings,
 * turns the boot receiver on or off, loads the discovery profile, attaches a device-state observer
 * and triggers, and then runs scans either as JobScheduler jobs or through a bound
 * DeviceDiscoveryService, depending on the SDK level. Scan outcomes arrive as app-scoped
 * broadcasts at the inner receiver. The receiver passes errors, info and results to
 * reference-counted listeners and schedules the next scan job, so each finished run leads to the
 * next one. Device state changes swap triggers and switch scanning on or off, and stopDiscovery
 * tears all of this down.
 */
package com.welnovan.sdk.discovery;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.util.Pair;

import com.welnovan.sdk.internal.Arg;
import com.welnovan.sdk.internal.Mirror;
import com.welnovan.sdk.logging.BlkiLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.M)
class DeviceDiscoveryManager {

    /**
     * The action and extra names are only suffixes: registerReceiver prefixes them with the
     * application id and onReceive strips that prefix again. For example, appId + ACTION_FINISHED
     * on the wire is matched here as ACTION_FINISHED.
     */
    private static final String SDK_PREFIX = ".com.welnovan.configsdk.discovery.";
    static final String ACTION_DISCOVERYRESULT = SDK_PREFIX + "ACTION_DISCOVERYRESULT";
    static final String ACTION_FINISHED = SDK_PREFIX + "ACTION_FINISHED";
    static final String ACTION_INFO = SDK_PREFIX + "ACTION_INFO";
    static final String EXTRA_DATA = SDK_PREFIX + "EXTRA_DATA";
    // Static settings
    private static final int DISCOVERY_JOB_ID = 1;
    public static int ACTIVE_SERVICEID = 0;
    /**
     * Static flag that startDiscovery sets and that is cleared as the last step of stopDiscovery;
     * startNextScanJob refuses to schedule anything while it is false.
     */
    private static boolean mDiscoveryEnabled;
    /**
     * Static so it can be read through getDiscoveryTriggerListener; it is assigned in initListener
     * and set back to null in terminateListener.
     */
    private static DiscoveryTrigger.DiscoveryTriggerListener mDiscoveryTriggerListener;
    // Singleton
    private static DeviceDiscoveryManager mInstance;
    /**
     * Non-null only between onServiceConnected and disconnect or stopDiscoveryService; in service
     * mode, null means scanning cannot start yet.
     */
    private DeviceDiscoveryService mDeviceDiscoveryService = null;
    private DiscoverySettings mDiscoverySettings;
    private DiscoveryProfile mDiscoveryProfile;
    private Context context;
    private JobScheduler jobScheduler;
    // Listener for Discovery Results etc.
    private Map<WelnovanClient.OnDiscoveryListener, Integer> mDeviceDiscoveryListenerMap = new HashMap<>();
    /**
     * Chosen in startDiscovery by comparing the device SDK level with the settings; it selects
     * JobScheduler jobs (true) or the bound service (false) in every scan start and cancel.
     */
    private boolean mJobServiceMode;
    private DeviceStateObserver mDeviceStateObserver;
    /**
     * Doubles as the "registered" marker: non-null exactly while the receiver is registered with
     * the context.
     */
    private BroadcastReceiverJobManager mBroadcastReceiver;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BlkiLog.debug("onServiceConnected DeviceDiscoveryService");
            // The cast works because the service returns its ServiceBinder from onBind. The worker
            // must be created by initialize before startNextScanJob, because the service ignores
            // scan requests while it has no worker.
            DeviceDiscoveryService.ServiceBinder localBinder = (DeviceDiscoveryService.ServiceBinder) service;
            mDeviceDiscoveryService = localBinder.getService();
            mDeviceDiscoveryService.initialize(mDiscoverySettings);
            startNextScanJob(JOBSTARTMODE.NEWSTART);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            BlkiLog.debug("onServiceDisconnected DeviceDiscoveryService");
            // With the reference cleared, isDiscoveryInitialized is false in service mode, so
            // later startNextScanJob calls return early.
            mDeviceDiscoveryService = null;
        }
    };

    private DeviceStateObserver.OnDeviceStateListener onDeviceStateListener = new DeviceStateObserver.OnDeviceStateListener() {
        @Override
        public void onInitialState(int afterState) {
            // Only a foreground initial state starts the periodic monitoring push; every other
            // initial state leaves it untouched.
            if (afterState == DeviceStateObserver.STATE.FOREGROUND) {
                scheduleMonitoringPush(true);
            }
        }

        @Override
        public void onStateChanged(int beforeState, int afterState) {
            BlkiLog.debug("StateChanged: %s -> %s", DeviceStateObserver.stateToString(beforeState), DeviceStateObserver.stateToString(afterState));

            // -> Check trigger change
            // first = triggers to terminate
            // second = triggers to initialize
            Pair<Collection<DiscoveryTrigger>, Collection<DiscoveryTrigger>> triggerChange = determineTriggerChange(beforeState, afterState);

            // -> Check scan state change
            // -1 = off
            // 0 = no change
            // 1 = on
            int scanStateChange = determineScanTypeChange(beforeState, afterState);

            // -> 1. Deactivate triggers
            terminateTriggers(triggerChange.first);

            // -> 2. Stop scanning (if needed)
            if (scanStateChange < 0) {
                // cancelScanJob also unregisters the receiver, so no later FINISHED broadcast from
                // the cancelled run reaches onReceive to queue a CONTINUE run.
                cancelScanJob();
                // Push monitoring off
                scheduleMonitoringPush(false);
            }

            // -> 3. Activate triggers
            initTriggers(triggerChange.second);

            // -> 4. Start scanning (if needed)
            if (scanStateChange > 0) {
                // NEWSTART registers the receiver again, which the earlier cancel removed, before
                // the job is started.
                startNextScanJob(JOBSTARTMODE.NEWSTART);
                // Push monitoring on
                scheduleMonitoringPush(true);
            }
        }
    };


    /**
     * Settings start as a fresh DiscoverySettings; the profile, observer and triggers are only
     * created later in initListener.
     */
    private DeviceDiscoveryManager(Context context) {
        this.context = context;
        mDiscoverySettings = new DiscoverySettings();
    }

    /**
     * jobScheduler is only assigned in startNewJob, so if no job was ever scheduled the cancel is
     * skipped; the receiver is unregistered in both modes.
     */
    private void cancelScanJob() {
        BlkiLog.debug("cancelScanJob");
        // JobService enabled
        if (mJobServiceMode) {
            if (jobScheduler != null) {
                jobScheduler.cancel(DISCOVERY_JOB_ID);
            }
        }
        // API based Service enabled
        else {
            if (mDeviceDiscoveryService != null) {
                mDeviceDiscoveryService.stopScanJob();
            }
        }
        unregisterReceiver();
    }

    /**
     * Only moves into or out of OFF count as changes. A switch between two non-OFF scan types,
     * e.g. 1 to 2, returns 0, and the new type is picked up when getCurrentJobSettings reads the
     * current state for the next job.
     */
    private int determineScanTypeChange(int beforeState, int afterState) {
        int beforeScanState = mDiscoveryProfile.getScanTypeOfState(beforeState);
        int afterScanState = mDiscoveryProfile.getScanTypeOfState(afterState);
        if (beforeScanState == DiscoveryProfile.OFF && afterScanState != DiscoveryProfile.OFF) {
            BlkiLog.debug("determineScanTypeChange: off => scanning");
            return +1;
        } else if (beforeScanState != DiscoveryProfile.OFF && afterScanState == DiscoveryProfile.OFF) {
            BlkiLog.debug("determineScanTypeChange: scanning => off");
            return -1;
        }
        BlkiLog.debug("determineScanTypeChange: unchanged");
        return 0;
    }

    /**
     * Returns (triggers to terminate, triggers to initialize) as set differences. Example: old [A,
     * B] and new [B, C] give first [A] and second [C].
     */
    private Pair<Collection<DiscoveryTrigger>, Collection<DiscoveryTrigger>> determineTriggerChange(ArrayList<DiscoveryTrigger> oldTriggers, ArrayList<DiscoveryTrigger> newTriggers) {
        Collection<DiscoveryTrigger> oldList = new ArrayList(oldTriggers);
        Collection<DiscoveryTrigger> newList = new ArrayList(newTriggers);
        BlkiLog.debug("Active Triggers: " + oldTriggers);
        // This trims the caller's oldTriggers list in place, and that list is returned as the
        // first result. oldList was copied beforehand because the next line still needs the
        // untrimmed old set.
        oldTriggers.removeAll(newTriggers);
        newList.removeAll(oldList);
        return new Pair<>(oldTriggers, newList);
    }

    private Pair<Collection<DiscoveryTrigger>, Collection<DiscoveryTrigger>> determineTriggerChange(int beforeState, int afterState) {
        ArrayList<DiscoveryTrigger> oldTriggers = mDiscoveryProfile.getTriggers(beforeState);
        // Compares the profile's trigger lists for the state being left and the state being
        // entered.
        return determineTriggerChange(oldTriggers, mDiscoveryProfile.getTriggers(afterState));
    }

    /***
     * Returns the job settings for the next job run
     *
     * @param mode job start mode
     * @return First: delay of the job (negative if discovery is off). Second: continuous run of the job service
     */
    private Pair<Integer, Boolean> getCurrentJobSettings(@JOBSTARTMODE int mode) {
        // -2 with no profile (for example after terminateListener); startNextScanJob treats any
        // negative delay as "off".
        if (mDiscoveryProfile == null) {
            return new Pair(-2, false);
        }

        int delay;
        boolean continuous;
        int scanState = mDiscoveryProfile.getScanTypeOfCurrentState();
        // The OFF check comes first, so ERROR or CONTINUE in an OFF state still yields -1, while
        // TRIGGER bypasses it. Traces: ERROR with state 1 gives the scan duration; CONTINUE with
        // state 1 gives the wait duration; CONTINUE with state 2 falls through to 0; NEWSTART
        // gives 0.
        if (scanState == DiscoveryProfile.OFF && mode != JOBSTARTMODE.TRIGGER) {
            delay = -1;
        } else if (mode == JOBSTARTMODE.ERROR) {
            delay = mDiscoverySettings.getScanDuration();
        } else if (mode == JOBSTARTMODE.CONTINUE && scanState == 1) {
            delay = mDiscoverySettings.getScanWaitDuration();
        } else {
            delay = 0;
        }

        // Scan type 2 marks continuous scanning; every other type, including OFF during a TRIGGER
        // run, is non-continuous.
        if (scanState == 2) {
            continuous = true;
        } else {
            continuous = false;
        }

        return new Pair<>(delay, continuous);
    }

    static DiscoveryTrigger.DiscoveryTriggerListener getDiscoveryTriggerListener() {
        return mDiscoveryTriggerListener;
    }

    static DeviceDiscoveryManager getInstance() {
        return mInstance;
    }

    /**
     * Only the first call creates the instance and keeps its context; later calls ignore their
     * argument and return the same object.
     */
    static DeviceDiscoveryManager init(Context context) {
        if (mInstance == null) {
            mInstance = new DeviceDiscoveryManager(context);
        }
        return mInstance;
    }

    private void initListener() {
        // The profile must be loaded first, because the trigger lookups below and
        // getCurrentJobSettings read it.
        mDiscoveryProfile = DiscoveryProfile.get(mDiscoverySettings.getProfile());
        mDeviceStateObserver = DeviceStateObserver.init(context, onDeviceStateListener);
        // TriggerListener
        mDiscoveryTriggerListener = () -> {
            BlkiLog.info("Trigger.onStart");
            // TRIGGER mode starts a scan even when the current state's scan type is OFF.
            startNextScanJob(JOBSTARTMODE.TRIGGER);
        };
        /* Determine changes between old and new (current) Triggers */
        Pair<Collection<DiscoveryTrigger>, Collection<DiscoveryTrigger>> triggerChange = determineTriggerChange(mDiscoveryProfile.getSavedTriggers(context), mDiscoveryProfile.getTriggers(mDeviceStateObserver.getState()));
        terminateTriggers(triggerChange.first);
        initTriggers(triggerChange.second);
    }

    /**
     * An empty collection only logs; each trigger is initialized with the profile type.
     */
    private void initTriggers(Collection<DiscoveryTrigger> newTriggers) {
        BlkiLog.debug("=== Init needed Triggers");
        if (newTriggers.size() == 0) {
            BlkiLog.debug("No Triggers to init");
        }
        for (DiscoveryTrigger trigger : newTriggers) {
            trigger.initialize(context, mDiscoveryProfile.getProfileType());
            BlkiLog.debug("Initialized Trigger " + trigger.getName());
        }
    }

    /**
     * Job mode needs no binding and is ready at once; service mode is ready only after
     * onServiceConnected.
     */
    private boolean isDiscoveryInitialized() {
        if (mJobServiceMode)
            return true;
        return mDeviceDiscoveryService != null;
    }

    private void registerReceiver() {
        BlkiLog.debug("registerReceiver");
        String appId = Util.getApplicationId(context);
        // Register awaited Broadcasts
        IntentFilter filter = new IntentFilter();
        filter.addAction(appId + ACTION_FINISHED);
        filter.addAction(appId + ACTION_DISCOVERYRESULT);
        filter.addAction(appId + ACTION_INFO);
        // The filter is rebuilt on every call, but it is registered only when no receiver exists,
        // so repeated NEWSTART or TRIGGER starts never register twice.
        if (mBroadcastReceiver == null) {
            BlkiLog.debug("registerReceiver => create new");
            mBroadcastReceiver = new BroadcastReceiverJobManager(appId);
            if (Build.VERSION.SDK_INT >= 33) {
                // From API 33 an explicit export flag is required; RECEIVER_NOT_EXPORTED limits
                // delivery to broadcasts from this app and the system.
                context.registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(mBroadcastReceiver, filter);
            }
        }
    }

    private void saveWelnovanStats(ArrayList<DiscoveryData> discoveryData) {
        if (mDiscoverySettings.isMonitoringEnabled() == false) {
            BlkiLog.info("Monitoring is disabled.");
            return;
        }
        Class cls;
        try {
            // Resolved by name at runtime; if the class or method is absent, the exception is
            // caught and logged and result delivery is unaffected.
            cls = Class.forName("com.welnovan.sdk.monitoring.MonitoringManager");
            Object[] objs = new Object[]{context.getApplicationContext(), discoveryData};
            // These parameter types must match the static method's declared signature exactly, or
            // the lookup fails.
            Class[] clss = new Class[]{Context.class, ArrayList.class};
            Util.invokeMethod(cls, "saveWelnovanStats", objs, clss);
        } catch (Exception e) {
            BlkiLog.error(e.getMessage());
        }
    }

    private void scheduleMonitoringPush(boolean start) {
        if (!mDiscoverySettings.isMonitoringEnabled()) {
            return;
        }
        try {
            // true schedules the periodic monitoring job and false a one-shot job; nothing happens
            // when monitoring is disabled.
            if (start) {
                Mirror.callStatic("com.welnovan.sdk.monitoring.MonitoringManager", "schedulePeriodicJob", Arg.from(context).as(Context.class));
            } else {
                Mirror.callStatic("com.welnovan.sdk.monitoring.MonitoringManager", "scheduleOneShotJob", Arg.from(context).as(Context.class));
            }
        } catch (Exception e) {
            BlkiLog.error(e.getMessage());
        }
    }

    private void sendError(WelnovanDiscoveryError error) {
        // Each listener is called once, whatever its reference count.
        for (WelnovanClient.OnDiscoveryListener listener : mDeviceDiscoveryListenerMap.keySet()) {
            listener.onError(error);
        }
    }

    private void sendInfo(WelnovanDiscoveryInfo info) {
        for (WelnovanClient.OnDiscoveryListener listener : mDeviceDiscoveryListenerMap.keySet()) {
            listener.onInfo(info);
        }
    }

    private void sendResult(ArrayList<DiscoveryData> discoveryData) {
        for (WelnovanClient.OnDiscoveryListener listener : mDeviceDiscoveryListenerMap.keySet()) {
            listener.onDiscoveryResult(discoveryData);
        }
    }

    private void startDiscoveryService() {
        try {
            BlkiLog.debug("startDiscoveryService");
            // Start Service
            Intent intentService = new Intent(context, DeviceDiscoveryService.class);
            // The service is both started and bound, so it stays alive until stopDiscoveryService
            // both unbinds and stops it. Scanning begins later in onServiceConnected, not here.
            context.startService(intentService);
            context.bindService(intentService, mConnection, Context.BIND_IMPORTANT);
        } catch (Exception e) {
            BlkiLog.error("WelnovanClient.startDiscoveryService.error: " + e.getMessage());
            sendError(WelnovanDiscoveryError.INIT_FAILED);
        }
    }

    private boolean startNewJob(int delay, boolean continuous) {
        BlkiLog.debug("startNewJob: delay=" + delay + ", continuous=" + continuous);
        ComponentName serviceName = new ComponentName(context, DeviceDiscoveryJobService.class);
        JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(DISCOVERY_JOB_ID, serviceName);
        // Extras
        PersistableBundle extras = new PersistableBundle();
        // Settings travel as a data string in the job extras because the job service gets no
        // reference to this manager. The delay is passed as an extra, not as JobInfo latency, so
        // the job itself applies it.
        extras.putString(DeviceDiscoveryJobService.EXTRA_DISCOVERY_SETTINGS, mDiscoverySettings.toDataString());
        extras.putInt(DeviceDiscoveryJobService.EXTRA_DELAY, delay);
        extras.putBoolean(DeviceDiscoveryJobService.EXTRA_CONTINUOUS, continuous);
        jobInfoBuilder.setExtras(extras);
        jobInfoBuilder.setMinimumLatency(0);
        // Minimum latency 0 and a 5000 ms deadline make the scheduler run the job within about
        // five seconds, with no idle, charging or battery constraint.
        jobInfoBuilder.setOverrideDeadline(5000);
        jobInfoBuilder.setRequiresDeviceIdle(false);
        jobInfoBuilder.setRequiresCharging(false);
        if (Build.VERSION.SDK_INT >= 26)
            jobInfoBuilder.setRequiresBatteryNotLow(false);
        // Kept in the field so cancelScanJob can cancel by the same job id; reusing
        // DISCOVERY_JOB_ID replaces any pending discovery job.
        jobScheduler = context.getSystemService(JobScheduler.class);
        // false when the scheduler service is unavailable or rejects the job.
        return jobScheduler != null && jobScheduler.schedule(jobInfoBuilder.build()) == JobScheduler.RESULT_SUCCESS;
    }

    /***
     * Starts the next scan job for the given start mode, either through the
     * JobScheduler (job service mode) or through the bound DeviceDiscoveryService
     */
    private void startNextScanJob(@JOBSTARTMODE int mode) {
        BlkiLog.debug("startNextScanJob: mode=" + mode);
        // Returns early when discovery is disabled, or in service mode before the service is
        // bound.
        if (mDiscoveryEnabled == false || isDiscoveryInitialized() == false) {
            BlkiLog.warn("startNextScanJob: not initialized");
            return;
        }

        Pair<Integer, Boolean> jobSettings = getCurrentJobSettings(mode);

        BlkiLog.debug("startNextScanJob.delay: " + jobSettings.first + ", continuous=" + jobSettings.second);
        // -1 means the current state's scan type is OFF, and -2 means there is no profile.
        if (jobSettings.first < 0) {
            BlkiLog.debug("startNextScanJob: Discovery is off in current state");
            return;
        }

        // CONTINUE and ERROR are only issued from onReceive, where the receiver is already
        // registered.
        if (mode == JOBSTARTMODE.NEWSTART || mode == JOBSTARTMODE.TRIGGER) {
            registerReceiver();
        }

        // JobService enabled
        if (mJobServiceMode) {
            // On failure the receiver is removed again so it does not linger, and listeners get
            // INIT_FAILED.
            if (startNewJob(jobSettings.first, jobSettings.second) == false) {
                BlkiLog.debug("startScanJob.error: startNewJob failed");
                unregisterReceiver();
                sendError(WelnovanDiscoveryError.INIT_FAILED);
            }
        }
        // API based Service enabled
        else {
            // Non-null here because isDiscoveryInitialized required a bound service in this mode.
            mDeviceDiscoveryService.startScanJob(jobSettings.first, jobSettings.second);
        }
    }

    private void stopDiscoveryService() {
        try {
            BlkiLog.debug("stopDiscoveryService");
            // Stop Service
            Intent intentService = new Intent(context, DeviceDiscoveryService.class);
            // Unbinding throws if the connection is not bound; any exception is logged and
            // reported to listeners as TERMINATION_FAILED.
            context.unbindService(mConnection);
            context.stopService(intentService);
            mDeviceDiscoveryService = null;
        } catch (Exception e) {
            BlkiLog.error("WelnovanClient.stopDiscoveryService.error: " + e.getMessage());
            sendError(WelnovanDiscoveryError.TERMINATION_FAILED);
        }
    }

    private void terminateListener() {
        if (mDiscoveryProfile != null) {
            // Terminates every trigger of the profile, not only those of the current state.
            // Clearing the profile makes getCurrentJobSettings return -2 afterwards.
            terminateTriggers(mDiscoveryProfile.getTriggers());
            mDiscoveryProfile = null;
        }
        mDiscoveryTriggerListener = null;
        if (mDeviceStateObserver != null) {
            mDeviceStateObserver.terminate(context);
            mDeviceStateObserver = null;
        }

    }

    private void terminateTriggers(Collection<DiscoveryTrigger> oldTriggers) {
        BlkiLog.debug("=== Terminate not needed Triggers");
        if (oldTriggers.size() == 0) {
            BlkiLog.debug("No Triggers to terminate");
        }
        for (DiscoveryTrigger trigger : oldTriggers) {
            trigger.terminate(context);
            BlkiLog.debug("Terminated Trigger " + trigger.getName());
        }
    }

    private void toggleRebootSetting(boolean on) {
        BlkiLog.debug("toggleRebootSetting: enable=" + on);
        // Boot Receiver
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();
        // The boot receiver is enabled only when the settings are persisted. DONT_KILL_APP keeps
        // the app process alive while the component state changes.
        pm.setComponentEnabledSetting(receiver, (on ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED), PackageManager.DONT_KILL_APP);
    }

    private void unregisterReceiver() {
        BlkiLog.debug("unregisterReceiver");
        // The null check makes repeated calls do nothing after the first one.
        if (mBroadcastReceiver != null) {
            context.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    void addDeviceDiscoveryListener(WelnovanClient.OnDiscoveryListener listener) {
        Integer refs = mDeviceDiscoveryListenerMap.get(listener);
        if (refs == null)
            refs = 0;
        // Counts repeated adds. Adding the same listener twice stores 2, so it stays registered
        // until two removes.
        mDeviceDiscoveryListenerMap.put(listener, ++refs);
    }

    DiscoverySettings getDiscoverySettings() {
        return mDiscoverySettings;
    }

    boolean isDiscoveryEnabled() {
        return mDiscoveryEnabled;
    }

    void removeDeviceDiscoveryListener(WelnovanClient.OnDiscoveryListener listener) {
        Integer refs = mDeviceDiscoveryListenerMap.get(listener);
        if (refs == null)
            refs = 0;
        // An unknown listener only logs a warning. A count of 1 removes the entry; higher counts
        // drop by one, e.g. 3 becomes 2.
        if (refs < 1)
            BlkiLog.warn("removeDeviceDiscoveryListener: not found");
        else if (refs == 1)
            mDeviceDiscoveryListenerMap.remove(listener);
        else
            mDeviceDiscoveryListenerMap.put(listener, --refs);
    }

    void startDiscovery() {
        BlkiLog.debug("startDiscovery");
        // Repeated starts are ignored until stopDiscovery clears the flag.
        if (mDiscoveryEnabled) {
            BlkiLog.debug("startDiscovery: discovery still running!");
            return;
        }
        mDiscoveryEnabled = true;
        // Save discovery settings
        Util.setSavedStateString(context, Util.PREF_KEY_DISCOVERY_SETTINGS, mDiscoverySettings.toDataString());
        toggleRebootSetting(mDiscoverySettings.isPersisted());
        // Initialize the appropriate Listener
        initListener();
        // Discovery Method Details
        mJobServiceMode = Build.VERSION.SDK_INT >= mDiscoverySettings.getJobServiceSdkVersion();
        if (isDiscoveryInitialized()) {
            startNextScanJob(JOBSTARTMODE.NEWSTART);
        } else {
            startDiscoveryService();
        }
    }

    void stopDiscovery() {
        BlkiLog.debug("stopDiscovery");
        if (mDiscoveryEnabled == false) {
            BlkiLog.debug("stopDiscovery: discovery not running!");
            return;
        }
        // Triggers and the observer are shut down before the scan is cancelled. The enable flag is
        // cleared last, so scan calls made during teardown still pass its check.
        toggleRebootSetting(false);
        terminateListener();
        cancelScanJob();
        // Job mode never bound a service, so only service mode stops it.
        if (!mJobServiceMode && isDiscoveryInitialized()) {
            stopDiscoveryService();
        }
        mDiscoveryEnabled = false;
    }

    /**
     * Source-only marker for int mode parameters; the four constants drive the delay choice in
     * getCurrentJobSettings.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface JOBSTARTMODE {
        int NEWSTART = 0;
        int TRIGGER = 1;
        int CONTINUE = 2;
        int ERROR = 3;
    }

    /**
     * BroadcastReceiver Class for DeviceDiscovery awaited Broadcast receiving
     */
    private class BroadcastReceiverJobManager extends BroadcastReceiver {

        /**
         * Application id prefix expected on every incoming action; it is stripped to get the bare
         * action constant.
         */
        private String mAppId;

        BroadcastReceiverJobManager(String appId) {
            mAppId = appId;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            String action = intent.getAction();
            BlkiLog.debug("onReceive: " + action);
            // Actions without this app's id prefix are logged and dropped.
            if (action == null || !action.startsWith(mAppId)) {
                BlkiLog.error("onReceive: action not valid");
                return;
            }

            // Next Intent
            String subAction = action.substring(mAppId.length());
            switch (subAction) {
                case ACTION_FINISHED:
                    WelnovanDiscoveryError error;
                    try {
                        // valueOf throws IllegalArgumentException for an unknown name and
                        // NullPointerException when the extra is missing; both drop the broadcast.
                        error = WelnovanDiscoveryError.valueOf(intent.getStringExtra(EXTRA_DATA));
                    } catch (IllegalArgumentException | NullPointerException e) {
                        BlkiLog.error("onReceive: data not valid");
                        return;
                    }
                    // NONE means the run succeeded and queues a CONTINUE run. Any other value is
                    // sent to listeners, and the next run is delayed by the scan duration via
                    // ERROR mode.
                    if (error != WelnovanDiscoveryError.NONE) {
                        BlkiLog.debug("onReceive: " + intent.getAction() + ", ERROR=" + error.toString());
                        sendError(error);
                        startNextScanJob(JOBSTARTMODE.ERROR);
                    } else {
                        startNextScanJob(JOBSTARTMODE.CONTINUE);
                    }
                    break;
                case ACTION_INFO:
                    WelnovanDiscoveryInfo info;
                    try {
                        info = WelnovanDiscoveryInfo.valueOf(intent.getStringExtra(EXTRA_DATA));
                    } catch (IllegalArgumentException | NullPointerException e) {
                        BlkiLog.error("onReceive: data not valid");
                        return;
                    }
                    BlkiLog.debug("onReceive: " + intent.getAction() + ", INFO=" + info.toString());
                    sendInfo(info);
                    break;
                case ACTION_DISCOVERYRESULT:
                    // The list is passed to listeners and to monitoring without a null check.
                    ArrayList<DiscoveryData> discoveryData = intent.getParcelableArrayListExtra(EXTRA_DATA);
                    sendResult(discoveryData);
                    saveWelnovanStats(discoveryData);
                default:
                    break;
            }
        }
    }

}
