/*
 * Base for discovery triggers. Each subclass supplies a name, and the base keeps the device states
 * in which the trigger applies, an optional start listener, and an initialized flag saved under a
 * key built from the name. initialize and terminate set and clear that flag, and
 * isSavedStateInitialized reads it back for DiscoveryProfile.getSavedTriggers. Equality and
 * hashing both use the lowercased name, so names differing only in case count as equal.
 */
package com.welnovan.sdk.discovery;

import android.content.Context;

import com.welnovan.sdk.logging.BlkiLog;

import java.util.Arrays;

abstract class DiscoveryTrigger {
    interface DiscoveryTriggerListener {
        void onStart();
    }

    /**
     * Starts empty, so a trigger with no states set never matches in DiscoveryProfile, and
     * getTriggerStates does not return null.
     */
    private int[] mTriggerStates = new int[0];
    private DiscoveryTriggerListener mListener;

    @SuppressWarnings("WeakerAccess")
    abstract boolean needsBootInit();

    @SuppressWarnings("unused")
    void addTriggerState(int[] triggerStates) {
        // Replaces rather than appends, and keeps the caller's array by reference.
        mTriggerStates = triggerStates;
    }

    @SuppressWarnings("WeakerAccess")
    DiscoveryTriggerListener getListener() {
        return mListener;
    }

    @SuppressWarnings("WeakerAccess")
    int[] getTriggerStates() {
        return mTriggerStates;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null)
            return false;

        if (!(object instanceof DiscoveryTrigger))
            return false;

        DiscoveryTrigger other = (DiscoveryTrigger)object;

        // Equality is by name, ignoring case. hashCode uses the same lowercased name.
        return other.getName().toLowerCase().equals(getName().toLowerCase());
    }

    @Override
    public int hashCode() {
        return getName().toLowerCase().hashCode();
    }

    void initialize(Context context, int state) {
        setSavedStateInitialized(context, true);
    }

    void terminate(Context context) {
        setSavedStateInitialized(context, false);
    }

    @SuppressWarnings("WeakerAccess")
    boolean isSavedStateInitialized(Context context) {
        boolean flag = Util.getSavedStateBoolean(context, Util.PREF_KEY_INITIALIZED + "." + getName(),false);
        BlkiLog.debug("isSavedStateInitialized = %s (%s)", flag, getName());
        return flag;
    }

    @SuppressWarnings("SameParameterValue")
    private void setSavedStateInitialized(Context context, boolean flag) {
        BlkiLog.debug("setSavedStateInitialized = %s (%s)", flag, getName());
        Util.setSavedStateBoolean(context, Util.PREF_KEY_INITIALIZED + "." + getName(), flag);
    }

    @SuppressWarnings("WeakerAccess")
    void setListener(DiscoveryTriggerListener listener) {
        mListener = listener;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("DiscoveryTrigger(");
        sb.append("name=").append(getName());
        sb.append(", triggerStates=").append(Arrays.toString(mTriggerStates));
        sb.append(')');
        return sb.toString();
    }

    abstract String getName();
}
