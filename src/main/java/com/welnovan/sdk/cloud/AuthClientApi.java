/*
 * Holds the API key, user credentials and bearer token for the cloud, and talks to the auth
 * service. getToken and deleteToken wrap getTokenRequest and deleteTokenRequest in a
 * TimeoutRequest. getTokenRequest reuses the cached token until its expiry passes; otherwise it
 * logs in with basic authentication plus the API key header, then caches the token, role and
 * expiry. The Auth.Token and Auth.Apprights controllers are built together on first use. They are
 * dropped when the server environment changes, so they are rebuilt against the new base URL. close
 * and resetToken clear the token state that isAuthenticated reads; the API key and credentials
 * survive both.
 */
package com.welnovan.sdk.cloud;

import android.content.Context;

import com.appspot.welnovan_info_app_dev.auth.Auth;
import com.appspot.welnovan_info_app_dev.auth.model.TokenData;
import com.welnovan.sdk.logging.BlkiLog;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;

/**
 * Client api for authentication.
 */
final class AuthClientApi extends ClientApiBase {

    /**
     * Header name under which the API key is sent on token and key-verification requests.
     */
    private static final String HTTPHEADER_APIKEY = "X-APIKEY";
    private Auth.Token mTokensController;
    private Auth.Apprights mAppRightsController;

    private String apiKey;
    private String user;
    private String password;
    private String token;
    /**
     * Token expiry as an epoch time in milliseconds, compared with System.currentTimeMillis. A
     * value of 0 means no usable expiry, so the cached token is not reused.
     */
    private long tokenExpiredTimestamp;

    /**
     * Role reported by the last successful login; UNKNOWN until then and again after close.
     */
    private WelnovanCloudUserRole role = WelnovanCloudUserRole.UNKNOWN;

    AuthClientApi(Context context) {
        super(context);
    }

    private Auth.Apprights appRights() {
        if (mAppRightsController == null) {
            initAuthClient();
        }

        return mAppRightsController;
    }

    /**
     * Builds one Auth service and takes both controllers from it, so tokens() and appRights()
     * share its transport, user agent and root URL.
     */
    private void initAuthClient() {

        // init service builder
        BlkiLog.debug("initAuthClient: server=" + getApiBaseUrl());
        Auth.Builder builder = new Auth.Builder(getHttpTransport(), getJsonFactory(), null);
        builder.setApplicationName(getUserAgent());
        builder.setRootUrl(getApiBaseUrl());

        // init controller
        Auth service = builder.build();
        mTokensController = service.token();
        mAppRightsController = service.apprights();
    }

    private Auth.Token tokens() {
        if (mTokensController == null) {
            initAuthClient();
        }

        return mTokensController;
    }

    /**
     * Reset all member variables except <code>apiKey</code>, close all initialized client.
     */
    void close() {
        BlkiLog.debug("close");

        // reset token at server
        try {
            // A failed server-side delete is only logged, so the local token state below is still
            // cleared.
            deleteToken();
        } catch (Exception e) {
            BlkiLog.warn("close.warn: " + e.toString());
        }

        // reset and close all values, except `apikey`
        token = null;
        tokenExpiredTimestamp = 0;
        role = WelnovanCloudUserRole.UNKNOWN;
    }


    /**
     * Reset token at server with given user credentials.
     * Blocking, execute in background!
     */
    void deleteToken() throws Exception {
        BlkiLog.verbose("deleteToken");
        // Runs deleteTokenRequest, named here as a string with empty argument and type arrays,
        // under the 30000 limit passed to run.
        new TimeoutRequest<Void>(this, "deleteTokenRequest", new Object[0], new Class[0]).run(30000L);
    }

    Void deleteTokenRequest() throws Exception {
        // Without a cached token there is nothing to revoke, so no request is sent.
        if (token == null) {
            BlkiLog.debug("deleteTokenRequest: token is null");
            return null;
        }
        AbstractGoogleClientRequest request = tokens().delete();
        // The token being revoked is itself sent as the bearer credential.
        request.getRequestHeaders().setAuthorization("Bearer " + token);
        request.execute();

        return null;
    }

    String getApiKey() {
        return apiKey;
    }

    WelnovanCloudUserRole getRole() {
        return this.role;
    }

    /**
     * Retrieve token from server with given user credentials or cached token.
     * For this to run, credentials and apikey must be set!
     * Blocking, execute in background!
     *
     * @return Token
     */
    String getToken() throws Exception {
        BlkiLog.verbose("getToken");
        return new TimeoutRequest<String>(this, "getTokenRequest", new Object[0], new Class[0]).run(30000L);
    }

    /**
     * A cached token with expiry 0 skips the reuse check and is replaced by a fresh login.
     * Example: expiry now+5000 gives futureInMillis 5000 and the token is reused. Expiry now-2000
     * gives -2000, so it logs 2000ms and clears the token before logging in again.
     */
    String getTokenRequest() throws Exception {

        // use existing token when not expired
        if (token != null && tokenExpiredTimestamp != 0) {
            long futureInMillis = tokenExpiredTimestamp - System.currentTimeMillis();

            if (futureInMillis >= 0) {
                BlkiLog.debug("getToken: use existing (will expire in " + futureInMillis + "ms)");
                return token;
            }

            BlkiLog.warn("getToken: token is expired since " + Math.abs(futureInMillis)  + "ms => reset token");
            resetToken();
        }

        // throw unauthorized when credentials are missing
        if (user == null || password == null) {
            // Missing credentials raise UnauthorizedException, the same as a 401 below, so callers
            // see one error kind for both.
            BlkiLog.error("getToken.error: user or password is null");
            throw new UnauthorizedException();
        }

        try {
            AbstractGoogleClientRequest request = tokens().get();
            // Basic authentication carries the user and password, while the API key travels
            // separately in the X-APIKEY header.
            request.getRequestHeaders().setBasicAuthentication(user, password).set(HTTPHEADER_APIKEY, apiKey);

            TokenData requestResult = (TokenData) request.execute();

            String newToken = requestResult.getToken();
            // An empty or missing token counts as failure and leaves the cached role, token and
            // expiry unchanged.
            if (newToken == null || newToken.isEmpty()) {
                BlkiLog.error("getToken.failed");
                throw new Exception("getToken: unknown error");
            }

            // All three fields are written only after a valid token arrives; a role string that
            // matches no enum name maps to UNKNOWN.
            role = WelnovanCloudUserRole.from(requestResult.getRole());
            token = newToken;
            tokenExpiredTimestamp = requestResult.getExpires();

            BlkiLog.debug("getToken: successful with role=" + role.toString() + ", expires at: " + requestResult.getExpireDate());
            return newToken;
        }
        catch (GoogleJsonResponseException e) {
            // A 401 becomes UnauthorizedException, whose cause names UNAUTHORIZED for
            // WelnovanCloudError.from; other HTTP errors are rethrown unchanged.
            if (e.getStatusCode() == 401) {
                BlkiLog.error("getToken.error: Unauthorized");
                throw new UnauthorizedException();
            }

            BlkiLog.error("getToken.error: " + e.getMessage());
            throw e;
        }
        catch (Exception e) {
            BlkiLog.error("getToken.error: " + e.getMessage());
            throw e;
        }
    }

    boolean isAuthenticated() {
        return (token != null);
    }

    @Override
    protected void onChangedServerEnvironment() {
        // The base URL is updated first. The token is then cleared and both controllers are
        // dropped, so the next tokens() or appRights() call rebuilds them for the new server.
        super.onChangedServerEnvironment();

        // reset clients
        close();
        mTokensController = null;
        mAppRightsController = null;
    }

    /**
     * Set internal token variables to null/0 to make isAuthenticated false.
     */
    void resetToken() {
        BlkiLog.debug("resetToken");
        token = null;
        tokenExpiredTimestamp = 0;
    }

    /**
     * Set API_KEY.
     *
     * @return True if given param was different from current one.
     */
    boolean setApiKey(String apiKeyNew) {
        // A null key is ignored, so a null read from storage leaves the current key in place.
        // Returns true only when the value actually changes.
        if (apiKeyNew != null && !apiKeyNew.equals(apiKey)) {
            apiKey = apiKeyNew;
            return true;
        }
        return false;
    }

    /**
     * Set user credentials.
     *
     * @return True if one of the parameters was different from current one.
     */
    boolean setCredentials(String userNew, String passwordNew) {
        boolean result = false;

        // Each argument is applied on its own, and null leaves that credential unchanged. Example:
        // the same user with a new password returns true and changes only the password.
        if (userNew != null && !userNew.equals(user)) {
           user = userNew;
           result = true;
        }
        if (passwordNew != null && !passwordNew.equals(password)) {
            password = passwordNew;
            result = true;
        }

        return result;
    }

    /**
     * Check given apiKey against backend.
     * Blocking, execute in background!
     */
    void verifyApiKey(String apiKey) throws Exception {
        // Sends the key passed in, not the stored apiKey field. A rejection surfaces only as the
        // exception from execute.
        AbstractGoogleClientRequest request = appRights().verifyApiKey();
        request.getRequestHeaders().set(HTTPHEADER_APIKEY, apiKey);
        request.execute();
    }
}
