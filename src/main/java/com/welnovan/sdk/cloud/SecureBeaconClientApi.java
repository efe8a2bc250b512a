/*
 * Resolves a list of ids to their SecureBeacon records through the endpoint's resolve call,
 * sending the key from authClientApi as a bearer token. getSecureBeacons does not call the
 * endpoint itself: it hands the work to TimeoutRequest, which looks up getSecureBeaconsRequest by
 * name and parameter types, runs it on a worker thread and waits for it. The endpoint object is
 * built lazily by getApi and dropped on a server environment change, so the next request builds it
 * against the new base url.
 */
package com.welnovan.sdk.cloud;

import android.content.Context;

import com.appspot.blukii_info_app_dev.securebeacon.Securebeacon;
import com.appspot.blukii_info_app_dev.securebeacon.model.SecureBeacon;
import com.appspot.blukii_info_app_dev.securebeacon.model.SecureBeaconCollection;
import com.appspot.blukii_info_app_dev.securebeacon.model.StringList;
import com.welnovan.sdk.logging.BlkiLog;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Client api that resolves encrypted (secure) beacons to their current identities.
 */
class SecureBeaconClientApi extends ClientApiBase {

    private final AuthClientApi authClientApi;
    /**
     * Null until the first request and again after onChangedServerEnvironment; getApi fills it.
     */
    private Securebeacon.SecureBeacons api;

    SecureBeaconClientApi(Context context, AuthClientApi authClientApi) throws UnauthorizedException {
        super(context);
        checkApiKeyAuth(authClientApi);
        this.authClientApi = authClientApi;
    }

    private Securebeacon.SecureBeacons getApi() {
        if (api == null) {
            BlkiLog.debug("initSecureBeaconClient server=" + getApiBaseUrl());
            api = new Securebeacon.Builder(getHttpTransport(), getJsonFactory(), null)
                    .setApplicationName(getUserAgent())
                    .setRootUrl(getApiBaseUrl())
                    .build()
                    .secureBeacons();
        }
        return api;
    }

    List<SecureBeacon> getSecureBeacons(List<String> welnovanIds) throws Exception {
        BlkiLog.debug("getSecureBeacons");
        // The name and the List.class type must match getSecureBeaconsRequest exactly, because
        // TimeoutRequest finds it with getDeclaredMethod; renaming either side fails only at run
        // time.
        return new TimeoutRequest<List<SecureBeacon>>(this, "getSecureBeaconsRequest",
                new Object[]{welnovanIds}, new Class[]{List.class}).run();
    }

    List<SecureBeacon> getSecureBeaconsRequest(List<String> welnovanIds) throws Exception {
        AbstractGoogleClientRequest request = getApi().resolve(new StringList().setValues(welnovanIds));
        // The key is fetched anew for each request rather than kept in this object.
        request.getRequestHeaders().setAuthorization("Bearer " + authClientApi.getApiKey());
        SecureBeaconCollection response = (SecureBeaconCollection) request.execute();
        // A null response or one without items gives an empty list, so callers never get null.
        return (response == null || response.getItems() == null)
                ? new ArrayList<SecureBeacon>() : response.getItems();
    }

    @Override
    protected void onChangedServerEnvironment() {
        super.onChangedServerEnvironment();
        api = null;
    }
}
