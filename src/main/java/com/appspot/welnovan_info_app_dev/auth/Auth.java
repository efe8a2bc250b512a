package com.appspot.welnovan_info_app_dev.auth;

import com.appspot.welnovan_info_app_dev.auth.model.TokenData;
import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * Service definition for Auth (v1): session tokens and the app rights of an api key.
 */
public class Auth extends AbstractGoogleJsonClient {

  static {
    // Same check as the other clients: google-api-client 1.15 or newer, below 2.
    Preconditions.checkState(
        GoogleUtils.MAJOR_VERSION == 1 && GoogleUtils.MINOR_VERSION >= 15,
        "You are currently running with version %s of google-api-client. "
        + "You need at least version 1.15 of google-api-client to run version "
        + "1.25.0 of the auth library.", GoogleUtils.VERSION);
  }

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://primary.example/_ah/api/";

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "auth/v1/";

  Auth(Builder builder) {
    super(builder);
  }

  /**
   * An accessor for creating requests from the Token collection.
   */
  public Token token() {
    return new Token();
  }

  /**
   * An accessor for creating requests from the Apprights collection.
   */
  public Apprights apprights() {
    return new Apprights();
  }

  /**
   * Base class of the requests of this client.
   */
  public static class AuthRequest<T> extends AbstractGoogleJsonClientRequest<T> {

    AuthRequest(Auth client, String method, String uriTemplate, Object content, Class<T> responseClass) {
      super(client, method, uriTemplate, content, responseClass);
    }
  }

  /**
   * The "token" collection of methods.
   */
  public class Token {

    /**
     * Create a request for the method "token.get": a new session token for the credentials the
     * caller sets as request headers.
     */
    public AuthRequest<TokenData> get() throws IOException {
      AuthRequest<TokenData> result = new AuthRequest<>(Auth.this, "GET", "token", null, TokenData.class);
      initialize(result);
      return result;
    }

    /**
     * Create a request for the method "token.delete": revokes the token sent as authorization.
     */
    public AuthRequest<Void> delete() throws IOException {
      AuthRequest<Void> result = new AuthRequest<>(Auth.this, "DELETE", "token", null, Void.class);
      initialize(result);
      return result;
    }
  }

  /**
   * The "apprights" collection of methods.
   */
  public class Apprights {

    /**
     * Create a request for the method "apprights.verifyApiKey": verifies the api key sent as
     * request header.
     */
    public AuthRequest<Void> verifyApiKey() throws IOException {
      AuthRequest<Void> result = new AuthRequest<>(Auth.this, "GET", "apprights/verify", null, Void.class);
      initialize(result);
      return result;
    }
  }

  /**
   * Builder for {@link Auth}.
   */
  public static final class Builder extends AbstractGoogleJsonClient.Builder {

    public Builder(HttpTransport transport, JsonFactory jsonFactory,
        HttpRequestInitializer httpRequestInitializer) {
      super(transport, jsonFactory, DEFAULT_ROOT_URL, DEFAULT_SERVICE_PATH, httpRequestInitializer, false);
    }

    /** Builds a new instance of {@link Auth}. */
    @Override
    public Auth build() {
      return new Auth(this);
    }

    @Override
    public Builder setRootUrl(String rootUrl) {
      return (Builder) super.setRootUrl(rootUrl);
    }

    @Override
    public Builder setApplicationName(String applicationName) {
      return (Builder) super.setApplicationName(applicationName);
    }
  }
}
