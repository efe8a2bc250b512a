/*
 * Pairs a Status with the CapabilityInfo it refers to, as the result of a capability lookup.
 */
package wearable.capability;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.CapabilityApi;

public final class CapabilityResult implements CapabilityApi.GetCapabilityResult {
    private final CapabilityInfo capabilityInfo;
    private final Status status;

    /**
     * capabilityInfo may be null, because GetCapabilityOperation.createFailedResult builds one
     * with a failed status and no info, so check getStatus before using getCapability.
     */
    public CapabilityResult(Status status, CapabilityInfo capabilityInfo) {
        this.status = status;
        this.capabilityInfo = capabilityInfo;
    }

    @Override // com.google.android.gms.wearable.CapabilityApi.GetCapabilityResult
    public final CapabilityInfo getCapability() {
        return this.capabilityInfo;
    }

    @Override // com.google.android.gms.common.api.Result
    public final Status getStatus() {
        return this.status;
    }
}
