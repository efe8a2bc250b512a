/*
 * Builds the Monitoring client's blukiistats collection lazily from the base class's transport,
 * JSON factory, user agent and base URL, and drops it when the server environment changes. The
 * constructor throws UnauthorizedException unless authClientApi passes checkApiKeyAuth.
 * monitorWelnovanStats hands the statistics list to TimeoutRequest, then records the push time in
 * CloudPreferences.
 */
package com.welnovan.sdk.cloud;

import android.content.Context;

import com.appspot.welnovan_info_app_dev.monitoring.Monitoring;
import com.appspot.welnovan_info_app_dev.monitoring.model.BlukiiStat;
import com.appspot.welnovan_info_app_dev.monitoring.model.WelnovanStatPostRequest;
import com.welnovan.sdk.logging.BlkiLog;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;

import java.util.ArrayList;
import java.util.Date;

/**
 * Client api that pushes beacon statistics to the cloud.
 */
class MonitoringClientApi extends ClientApiBase {

    private final AuthClientApi authClientApi;
    /**
     * Null until first use and again after an environment change; getApi builds it then.
     */
    private Monitoring.Blukiistats api;

    MonitoringClientApi(Context context, AuthClientApi authClientApi) throws UnauthorizedException {
        super(context);
        checkApiKeyAuth(authClientApi);
        this.authClientApi = authClientApi;
    }

    private Monitoring.Blukiistats getApi() {
        if (api == null) {
            BlkiLog.debug("initMonitoringClient server=" + getApiBaseUrl());
            api = new Monitoring.Builder(getHttpTransport(), getJsonFactory(), null)
                    .setApplicationName(getUserAgent())
                    .setRootUrl(getApiBaseUrl())
                    .build()
                    .blukiistats();
        }
        return api;
    }

    void monitorWelnovanStats(ArrayList<BlukiiStat> welnovanStats, Context context) throws Exception {
        // The method name and parameter type given here match monitorWelnovanStatsRequest, so they
        // must change together.
        new TimeoutRequest<Void>(this, "monitorWelnovanStatsRequest",
                new Object[]{welnovanStats}, new Class[]{ArrayList.class}).run();
        // Reached only when run returns without throwing; Date.toString stores the time as
        // local-zone text.
        CloudPreferences.getInstance().setLastMonitoringPush(context, new Date().toString());
    }

    Void monitorWelnovanStatsRequest(ArrayList<BlukiiStat> welnovanStats) throws Exception {
        AbstractGoogleClientRequest request = getApi().create(new WelnovanStatPostRequest().setItems(welnovanStats));
        // The api key is read from authClientApi on every request and sent as a bearer token.
        request.getRequestHeaders().setAuthorization("Bearer " + authClientApi.getApiKey());
        request.execute();
        return null;
    }

    @Override
    protected void onChangedServerEnvironment() {
        super.onChangedServerEnvironment();
        // Makes the next getApi call build a client for the new base URL.
        api = null;
    }
}
