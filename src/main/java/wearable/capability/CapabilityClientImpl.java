/*
 * Exposes capability lookup as a Task. queryCapability passes the name to a CapabilityApiImpl
 * built at construction, then turns the PendingResult it returns into a Task of CapabilityDetails.
 */
package wearable.capability;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.tasks.Task;

import wearapi.CapabilityClientBase;
import wearapi.CapabilityDetails;
import wearapi.CapabilityQueries;

public final class CapabilityClientImpl extends CapabilityClientBase {
    /**
     * Built once in the constructor and shared by every query; CapabilityApiImpl has no fields, so
     * it keeps no per-query state.
     */
    private final CapabilityQueries capabilityApi;

    public CapabilityClientImpl(Context context, GoogleApi.Settings settings) {
        super(context, settings);
        this.capabilityApi = new CapabilityApiImpl();
    }

    @Override
    public final Task<CapabilityDetails> queryCapability(String str, int i) {
        com.google.android.gms.common.internal.c_2.b(str, "capability must not be null");
        // getCapabilityInfo is applied to the finished query result to produce the Task's value.
        return PendingResultUtil.toTask(this.capabilityApi.queryCapability(asGoogleApiClient(), str, i), CapabilityQueries.CapabilityQueryResult::getCapabilityInfo);
    }
}
