/*
 * Public entry point to the cloud. It owns one AuthClientApi and lazily creates the config,
 * secure-beacon, mobile and monitoring clients, each sharing that auth client for its API key and
 * token. Every created client is recorded in initializedClientApis, so an environment change
 * reaches all of them. login fetches a token on a background thread and reports through
 * OnLoginListener. setCredentials and logout clear the token and drop the per-user clients, so
 * later calls rebuild them.
 */
package com.welnovan.sdk.cloud;

import android.content.Context;
import android.os.AsyncTask;

import com.appspot.welnovan_info_app_dev.config.model.WelnovanConfiguration;
import com.appspot.welnovan_info_app_dev.config.model.ResponseData;
import com.appspot.welnovan_info_app_dev.devices.model.FirmwareDownloadData;
import com.appspot.welnovan_info_app_dev.mobileclient.model.WelnovanInfo;
import com.appspot.welnovan_info_app_dev.mobileclient.model.InfoBundle;
import com.appspot.welnovan_info_app_dev.mobileclient.model.InfoBundleRequestInfo;
import com.appspot.welnovan_info_app_dev.monitoring.model.BlukiiStat;
import com.appspot.blukii_info_app_dev.securebeacon.model.SecureBeacon;
import com.welnovan.sdk.common.WelnovanController;
import com.welnovan.sdk.info.InfoData;
import com.welnovan.sdk.internal.Mirror;
import com.welnovan.sdk.logging.BlkiLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Facade class for the WELNOVAN cloud to encapsulate the ClientApi classes. Stacks up operations.
 */
public final class WelnovanCloud {

    private final Context mContext;
    private AuthClientApi authClientApi;
    private ConfigClientApi configClientApi;
    private SecureBeaconClientApi secureBeaconClientApi;
    private MobileClientApi mobileClientApi;
    private MonitoringClientApi monitoringClientApi;
    /**
     * Every client created by the getters, in creation order; logout removes only the config,
     * secure-beacon and mobile entries.
     */
    private final List<ClientApiBase> initializedClientApis = new ArrayList<>();

    WelnovanCloud(Context context) {
        mContext = context;
        // The stored key is decrypted and handed to the auth client. If nothing is stored, the
        // null is ignored and the key stays unset.
        getAuthClientApi().setApiKey(CloudPreferences.getInstance().getApiKey(context));
    }

    private ConfigClientApi getConfigClientApi() throws ClientApiBase.UnauthorizedException {
        // Created on first use with the shared auth client and registered for environment-change
        // notices; after logout it is rebuilt on the next call.
        if (this.configClientApi == null) {
            this.configClientApi = new ConfigClientApi(mContext, getAuthClientApi());
            initializedClientApis.add(this.configClientApi);
        }
        return this.configClientApi;
    }

    private SecureBeaconClientApi getSecureBeaconClientApi() throws ClientApiBase.UnauthorizedException {
        if (this.secureBeaconClientApi == null) {
            this.secureBeaconClientApi = new SecureBeaconClientApi(mContext, getAuthClientApi());
            initializedClientApis.add(this.secureBeaconClientApi);
        }
        return this.secureBeaconClientApi;
    }

    private MobileClientApi getMobileClientApi() throws ClientApiBase.UnauthorizedException {
        if (this.mobileClientApi == null) {
            this.mobileClientApi = new MobileClientApi(mContext, getAuthClientApi());
            initializedClientApis.add(this.mobileClientApi);
        }
        return this.mobileClientApi;
    }

    private MonitoringClientApi getMonitoringClientApi() throws ClientApiBase.UnauthorizedException {
        // logout does not clear the monitoring client, so once built it is reused across sessions.
        if (this.monitoringClientApi == null) {
            this.monitoringClientApi = new MonitoringClientApi(mContext, getAuthClientApi());
            initializedClientApis.add(this.monitoringClientApi);
        }
        return this.monitoringClientApi;
    }

    private AuthClientApi getAuthClientApi() {
        // First called from the constructor, so the auth client exists for the object's whole
        // life; logout does not clear it.
        if (this.authClientApi == null) {
            this.authClientApi = new AuthClientApi(mContext);
            initializedClientApis.add(authClientApi);
        }
        return this.authClientApi;
    }

    private void onChangedServerEnvironment() {

        // inform client apis
        for (ClientApiBase clientApi : initializedClientApis) {
            clientApi.onChangedServerEnvironment();
        }

        // reset config cache
        try {
            // The config manager is reset by a reflective call to its reset method. A failure is
            // logged and not rethrown.
            Mirror.call(WelnovanController.getInstance().getConfigDataManager(), "reset");
        } catch (Exception e) {
            BlkiLog.error("onChangedServerEnvironment.error: " + e.getMessage());
        }
    }

    ResponseData assignBlukiis(String appToken) throws Exception {
        BlkiLog.debug("assignBlukiis");
        return this.getConfigClientApi().assignBlukiis(appToken);
    }

    List<WelnovanInfo> getWelnovanInfos(List<String> welnovanIds) throws Exception {
        return this.getMobileClientApi().getWelnovanInfos(welnovanIds);
    }

    FirmwareDownloadData getFirmwareDownloadData(String appToken, String boardtype) throws Exception {
        BlkiLog.debug("getFirmwareDownloadData");
        return this.getConfigClientApi().getFirmwareDownloadData(appToken, boardtype);
    }

    List<InfoBundle> getInfoBundles(List<InfoBundleRequestInfo> infoBundleRequestInfos) throws Exception {
        return this.getMobileClientApi().getInfoBundles(infoBundleRequestInfos);
    }

    List<SecureBeacon> getSecureBeacons (List<String> welnovanIds) throws Exception {
        return this.getSecureBeaconClientApi().getSecureBeacons(welnovanIds);
    }

    /**
     * Returns the current role of authenticated user or {@code WelnovanCloudUserRole.UNKNOWN} if
     * the user is <b>not logged in</b> yet.<br><br>
     * This method does
     * <b>not</b> check whether a session with the cloud exists.
     *
     * @return the role of the currently authenticated user or {@code WelnovanCloudUserRole.UNKNOWN}
     * when user is not authenticated
     */
    public WelnovanCloudUserRole getUserRole() {
        // resetToken clears the token but not the role, so checking isAuthenticated first keeps a
        // stale role from being returned.
        return (this.isAuthenticated()) ? this.authClientApi.getRole() : WelnovanCloudUserRole.UNKNOWN;
    }

    /**
     * Indicates whether the session with the cloud was successfully initialized. It does not
     * indicate, however, whether the session is still open.
     *
     * @return {@code true} if session was initialized and {@code false} otherwise
     */
    public boolean isAuthenticated() {
        // True as soon as a token is cached, even if its expiry has passed; expiry is only checked
        // inside getToken.
        return (this.authClientApi != null && this.authClientApi.isAuthenticated());
    }

    WelnovanConfiguration loadWelnovan(String appToken) throws Exception {
        BlkiLog.debug("loadWelnovan");
        return this.getConfigClientApi().getWelnovanData(appToken);
    }

    public void login(OnLoginListener listener) {
        LoginTask loginTask = new LoginTask(listener, this);
        // Runs on the shared thread pool, so the login request does not queue behind serially
        // executed AsyncTasks.
        loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void logout() {

        // close revokes the token at the server, which is a blocking call, and clears the token
        // and role. Without a token this step is skipped.
        if (isAuthenticated() == true) {
            this.authClientApi.close();
        }

        // The per-user clients are dropped and unregistered. The auth and monitoring clients stay
        // and are reused.
        this.initializedClientApis.remove(this.configClientApi);
        this.configClientApi = null;
        this.initializedClientApis.remove(this.secureBeaconClientApi);
        this.secureBeaconClientApi = null;
        this.initializedClientApis.remove(this.mobileClientApi);
        this.mobileClientApi = null;

        // reset config cache
        try {
            Mirror.call(WelnovanController.getInstance().getConfigDataManager(), "reset");
        } catch (Exception e) {
            BlkiLog.error("logout.error: " + e.getMessage());
        }
    }

    /**
     * @param welnovanStats List of statistics to send to the cloud.
     */
    void monitorWelnovanStats(ArrayList<BlukiiStat> welnovanStats, Context context) throws Exception {
        BlkiLog.debug("MonitoringJob: monitorWelnovanStats");
        this.getMonitoringClientApi().monitorWelnovanStats(welnovanStats, context);
    }

    void reportInfoPoint(InfoData infoData, String appToken, String eventCode, String eventSubcode, String details) throws Exception {
        this.getMobileClientApi().reportInfoPoint(infoData, appToken, eventCode, eventSubcode, details);
    }

    void reportInfoStatistic(String entity, long welnovanTs, int timeoutInSeconds) throws Exception {
        this.getMobileClientApi().reportInfoStatistic(entity, welnovanTs, timeoutInSeconds);
    }

    /**
     * Has no effect except logging a warning; the api key is provided via Manifest.
     */
    @Deprecated
    public void setApiKey(String apiKey) {
        // The argument is ignored; the key comes from stored preferences, loaded in the
        // constructor.
        BlkiLog.warn("This Method is deprecated. Provide api key instead via Manifest (see WelnovanController for more information).");
    }

    /**
     * Set Username and Password. Logs out when they changed.
     */
    public void setCredentials(String username, String password) {
        boolean changed = getAuthClientApi().setCredentials(username, password);
        // Only a real change logs out, so passing the same credentials again keeps the current
        // token. Example: setCredentials("a", null) after user "b" changes only the user and logs
        // out.
        if (changed == true) {
            logout();
        }
    }

    /**
     * Load configuration data from WELNOVAN Cloud.
     */
    List<WelnovanConfiguration> syncDown(long lastUpdate, boolean withDetails, List<String> appTokens) throws Exception {
        BlkiLog.debug("syncDown");
        return this.getConfigClientApi().getConfigData(lastUpdate, withDetails, appTokens);
    }

    /**
     * Store local data in WELNOVAN Cloud.
     */
    Map<String, String> syncUp(List<WelnovanConfiguration> welnovanConfigurations) throws Exception {
        BlkiLog.debug("syncUp");
        return this.getConfigClientApi().setConfigData(welnovanConfigurations);
    }

    /**
     * Login task which retrieves a token from WELNOVAN cloud server via login credentials.
     */
    private static class LoginTask extends AsyncTask<String, Void, WelnovanCloudError> {

        private OnLoginListener mListener;
        private WeakReference<WelnovanCloud> ref;

        LoginTask(OnLoginListener listener, WelnovanCloud cloud) {
            this.mListener = listener;
            this.ref = new WeakReference<>(cloud);
        }

        @Override
        protected WelnovanCloudError doInBackground(String... strings) {
            // Held weakly so that a pending task does not keep the cloud object alive.
            WelnovanCloud cloud = ref.get();
            WelnovanCloudError error = null;
            try {
                // Only the side effect matters here: on success the token, role and expiry are
                // cached in the auth client.
                cloud.getAuthClientApi().getToken();
            } catch (Exception e) {
                // The exception cause carries the error name set by the client exceptions, which
                // from maps to a WelnovanCloudError. A null result means success.
                error = WelnovanCloudError.from(e.getCause());
            }
            return error;
        }

        @Override
        protected void onPostExecute(WelnovanCloudError blkCloudError) {
            // Runs on the main thread. With no listener, the result is dropped.
            if (this.mListener != null) {
                if (blkCloudError == null) {
                    this.mListener.onLogin();
                } else {
                    this.mListener.onError(blkCloudError);
                }
            }
        }
    }

    /**
     * Interface which can be optionally used to handle the login process.
     */
    public interface OnLoginListener {

        /**
         * Callback whenever an error occurred during login process.
         *
         * @param error Login error
         */
        void onError(WelnovanCloudError error);

        /**
         * Callback whenever login was successfully.
         */
        void onLogin();
    }
}
