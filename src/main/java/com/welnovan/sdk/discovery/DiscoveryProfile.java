/*
 * Describes how discovery scanning behaves in each device state. A profile holds one scan type
 * each for foreground, background and screen-off, plus triggers that are each tied to a set of
 * states. get(int) picks preset values on a Builder and builds the profile, whose scan types are
 * fixed from then on. Callers map the state from the DeviceStateObserver singleton to a scan type
 * with getScanTypeOfCurrentState, and ask shouldTrigger or getTriggers(state) which triggers apply
 * in that state. getSavedTriggers instead selects triggers by their persisted initialized flag,
 * read through the Context.
 */
package com.welnovan.sdk.discovery;

import android.content.Context;

import com.welnovan.sdk.logging.BlkiLog;

import java.util.ArrayList;
import java.util.List;

public final class DiscoveryProfile {
    /**
     * These are the profile type ids used by get. OFF (-1) is also the scan type for a state with
     * no scanning, and getScanTypeOfState returns it for unknown states.
     */
    public static final int OFF = -1;
    public static final int WELNOVAN_INFO = 0;
    public static final int ALTERNATE = 1;
    public static final int CONTINUOUS = 2;
    public static final int FOREGROUND = 3;

    /**
     * Per instance, so each profile keeps the trigger list it was built with.
     */
    private List<DiscoveryTrigger> mTriggers;

    /**
     * Builds the preset profile for a profile type. Types outside OFF..FOREGROUND fall through with
     * the Builder defaults: scan type 2 in all states and no triggers. OFF disables all scanning.
     */
    static DiscoveryProfile get(int profileType) {
        // The profile type is recorded even for an unknown value, so getProfileType returns what
        // was asked for while the scan types keep the Builder defaults.
        Builder builder = new Builder().setProfileType(profileType);

        switch (profileType) {
            case OFF:
                builder = builder.setAllScanTypes(OFF);
                break;
            case WELNOVAN_INFO: {
                // Example: this trigger applies exactly in the states where scanning is OFF, so
                // getScanTypeOfState(BACKGROUND) gives -1 while shouldTrigger is true in the
                // background.
                DiscoveryTrigger trigger = new TriggerNearby();
                // addTriggerState replaces the trigger's state array, so every state must be given
                // in this one call.
                trigger.addTriggerState(new int[]{DeviceStateObserver.STATE.SCREEN_OFF, DeviceStateObserver.STATE.BACKGROUND});

                // Scans only in the foreground; background and screen-off scanning stay disabled.
                builder = builder.setForegroundScanType(2)
                        .setBackgroundScanType(OFF)
                        .setScreenOffScanType(OFF)
                        .addTrigger(trigger);
                break;
            }
            case ALTERNATE: {
                // ALTERNATE uses scan type 1 in every state and CONTINUOUS uses 2. FOREGROUND has
                // the same scan types as WELNOVAN_INFO but no triggers.
                builder = builder.setAllScanTypes(1);
                break;
            }
            case CONTINUOUS: {
                builder = builder.setAllScanTypes(2);
                break;
            }
            case FOREGROUND: {
                builder = builder.setForegroundScanType(2)
                        .setBackgroundScanType(OFF)
                        .setScreenOffScanType(OFF);
                break;
            }
        }

        return builder.build();
    }

    // ============================
    // properties
    // ============================
    private int mProfileType;
    private int mForegroundScanType;
    private int mBackgroundScanType;
    private int mScreenOffScanType;

    @SuppressWarnings("unused")
    int getProfileType() {
        return mProfileType;
    }

    @SuppressWarnings("WeakerAccess")
    int getForegroundScanType() {
        return mForegroundScanType;
    }

    @SuppressWarnings("WeakerAccess")
    int getBackgroundScanType() {
        return mBackgroundScanType;
    }

    @SuppressWarnings("WeakerAccess")
    int getScreenOffScanType() {
        return mScreenOffScanType;
    }

    @SuppressWarnings("WeakerAccess")
    ArrayList<DiscoveryTrigger> getTriggers(int state) {
        // Collects, in list order, each trigger whose state array contains state. The result is a
        // fresh list, so callers can change it without touching the profile.
        ArrayList<DiscoveryTrigger> triggers = new ArrayList<>();

        for (DiscoveryTrigger trigger : mTriggers) {
            int[] triggerStates = trigger.getTriggerStates();

            for (int triggerState : triggerStates) {
                if (triggerState == state) {
                    triggers.add(trigger);
                }
            }
        }

        BlkiLog.debug("getTriggers: %s", triggers);

        return triggers;
    }

    @SuppressWarnings("WeakerAccess")
    ArrayList<DiscoveryTrigger> getSavedTriggers(Context context) {
        // Unlike getTriggers(int), this ignores device state and keeps triggers whose saved
        // initialized flag is set, that is, those initialized and not since terminated.
        ArrayList<DiscoveryTrigger> triggers = new ArrayList<>();

        for (DiscoveryTrigger trigger : mTriggers) {
            if (trigger.isSavedStateInitialized(context)) {
                triggers.add(trigger);
            }
        }

        BlkiLog.debug("getTriggers: %s", triggers);

        return triggers;
    }

    @SuppressWarnings("WeakerAccess")
    int getScanTypeOfState(int state) {
        BlkiLog.debug("getScanTypeOfState: " + state);

        // 2 = foreground, 1 = background, 0 = screen off
        switch (state) {
            case DeviceStateObserver.STATE.FOREGROUND:
                return getForegroundScanType();
            case DeviceStateObserver.STATE.BACKGROUND:
                return getBackgroundScanType();
            case DeviceStateObserver.STATE.SCREEN_OFF:
                return getScreenOffScanType();
            default:
                return DiscoveryProfile.OFF;
        }
    }

    @SuppressWarnings("WeakerAccess")
    int getScanTypeOfCurrentState() {
        // The state is read from the singleton on every call. Unlike shouldTrigger, the instance
        // is not checked for null here, so it must exist before this is called.
        DeviceStateObserver stateObserver = DeviceStateObserver.getInstance();
        int state = stateObserver.getState();
        BlkiLog.debug("getScanTypeOfCurrentState: "+DeviceStateObserver.stateToString(state));

        return getScanTypeOfState(state);

    }

    @SuppressWarnings("WeakerAccess")
    boolean shouldTrigger() {
        DeviceStateObserver stateObserver = DeviceStateObserver.getInstance();

        // With no observer yet, no trigger fires.
        if (stateObserver == null) {
            BlkiLog.debug("stateObserver == null");
            return false;
        }

        BlkiLog.verbose("currentState=%s, triggers=%s", DeviceStateObserver.stateToString(stateObserver.getState()), mTriggers);
        // Returns true at the first trigger that lists the current state. For example, with
        // WELNOVAN_INFO, SCREEN_OFF matches and yields true, while FOREGROUND yields false.
        for (DiscoveryTrigger trigger : mTriggers) {
            int[] triggerStates = trigger.getTriggerStates();

            for (int triggerState : triggerStates) {
                if (triggerState == stateObserver.getState())
                    return true;
            }
        }

        return false;
    }

    // ============================
    // constructors
    // ============================
    private DiscoveryProfile(Builder builder) {
        // Copies the Builder's values. The trigger list is taken by reference, so triggers added
        // to the same Builder after build would also appear in this profile.
        mProfileType = builder.profileType;
        mForegroundScanType = builder.foregroundScanType;
        mBackgroundScanType = builder.backgroundScanType;
        mScreenOffScanType = builder.screenOffScanType;

        // Keeps this profile's own trigger list.
        mTriggers = builder.triggers;
    }

    /**
     * The defaults are profile type 2, scan type 2 in every state and no triggers. Each setter
     * returns this for chaining, and build may follow any subset of setters.
     */
    static class Builder {
        private int profileType = 2;

        private int foregroundScanType = 2;
        private int backgroundScanType = 2;
        private int screenOffScanType = 2;

        private ArrayList<DiscoveryTrigger> triggers = new ArrayList<>();

        @SuppressWarnings("unused")
        Builder setProfileType(int profileType) {
            this.profileType = profileType;
            return this;
        }

        @SuppressWarnings("unused")
        Builder setAllScanTypes(int scanType) {
            foregroundScanType = scanType;
            backgroundScanType = scanType;
            screenOffScanType = scanType;

            return this;
        }

        @SuppressWarnings("unused")
        Builder setForegroundScanType(int scanType) {
            foregroundScanType = scanType;
            return this;
        }

        @SuppressWarnings("unused")
        Builder setBackgroundScanType(int scanType) {
            backgroundScanType = scanType;
            return this;
        }

        @SuppressWarnings("unused")
        Builder setScreenOffScanType(int scanType) {
            screenOffScanType = scanType;
            return this;
        }

        @SuppressWarnings("WeakerAccess")
        Builder addTrigger(DiscoveryTrigger trigger) {
            this.triggers.add(trigger);
            return this;
        }


        @SuppressWarnings("unused")
        DiscoveryProfile build() {
            return new DiscoveryProfile(this);
        }
    }

    // ============================
    // package scope
    // ============================
    @SuppressWarnings("WeakerAccess")
    List<DiscoveryTrigger> getTriggers() {
        // Returns the live list, not a copy. Adding or removing here changes what
        // getTriggers(int), getSavedTriggers and shouldTrigger see.
        return mTriggers;
    }
}
