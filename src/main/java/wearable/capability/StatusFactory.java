/*
 * Turns a wearable status code into a Status whose message is WearableStatusCodes' string for that
 * code.
 */
package wearable.capability;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.wearable.WearableStatusCodes;

public final class StatusFactory {
    public static Status createStatus(int i) {
        return new Status(i, WearableStatusCodes.getStatusCodeString(i));
    }
}
