package wearable.capability;

import com.google.android.gms.common.api.Status;

import wearapi.CapabilityDetails;
import wearapi.CapabilityQueries;

/**
 * Immutable pair of a status and its capability info. The info is null when the result was built
 * for a failure.
 */
public final class CapabilityResult implements CapabilityQueries.CapabilityQueryResult {
    private final CapabilityDetails capabilityInfo;
    private final Status status;

    public CapabilityResult(Status status, CapabilityDetails capabilityInfo) {
        this.status = status;
        this.capabilityInfo = capabilityInfo;
    }

    @Override // wearapi.CapabilityQueries.CapabilityQueryResult
    public final CapabilityDetails getCapabilityInfo() {
        return this.capabilityInfo;
    }

    @Override // com.google.android.gms.common.api.Result
    public final Status getStatus() {
        return this.status;
    }
}
