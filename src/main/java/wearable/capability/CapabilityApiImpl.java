/*
 * Starts a capability query: queryCapability wraps the name and filter type in a new
 * GetCapabilityOperation and returns whatever PendingResult client.a gives back for it.
 */
package wearable.capability;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import wearapi.CapabilityQueries;

public final class CapabilityApiImpl implements CapabilityQueries {
    @Override
    public final PendingResult<CapabilityQueries.CapabilityQueryResult> queryCapability(GoogleApiClient client, String str, int i) {
        // only filter types 0 and 1 are accepted
        com.google.android.gms.common.internal.p_2.a(i == 0 || i == 1);
        return client.a(new GetCapabilityOperation(this, client, str, i));
    }
}
