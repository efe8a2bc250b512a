/*
 * Carries one capability query to the wearable service. The fields hold the name and filter type,
 * doExecute sends both with a GetCapabilityCallbacks bound to this operation, and
 * createFailedResult supplies the result used on failure.
 */
package wearable.capability;

import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class GetCapabilityOperation extends WearableApiMethod {
    private final String capability;
    private final int filterType;

    GetCapabilityOperation(CapabilityApiImpl capabilityApiImpl, GoogleApiClient client, String str, int i) {
        super(client);
        this.capability = str;
        this.filterType = i;
    }

    /**
     * The failure result has the given status and null capability info.
     */
    @Override
    protected final Result createFailedResult(Status status) {
        return new CapabilityResult(status, null);
    }

    @Override
    protected final void doExecute(com.google.android.gms.common.api.a_2.b_2 client) throws RemoteException {
        WearableClient wearableClient = (WearableClient) client;
        String str = this.capability;
        int i = this.filterType;
        ((WearableService) wearableClient.getService()).getCapability(new GetCapabilityCallbacks(this), str, i);
    }
}
