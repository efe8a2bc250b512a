package com.appspot.blukii_info_app_dev.securebeacon;

import com.appspot.blukii_info_app_dev.securebeacon.model.SecureBeaconCollection;
import com.appspot.blukii_info_app_dev.securebeacon.model.StringList;
import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * Service definition for Securebeacon (v1): the current identities of encrypted beacons.
 */
public class Securebeacon extends AbstractGoogleJsonClient {

  static {
    // Same check as the other clients: google-api-client 1.15 or newer, below 2.
    Preconditions.checkState(
        GoogleUtils.MAJOR_VERSION == 1 && GoogleUtils.MINOR_VERSION >= 15,
        "You are currently running with version %s of google-api-client. "
        + "You need at least version 1.15 of google-api-client to run version "
        + "1.25.0 of the securebeacon library.", GoogleUtils.VERSION);
  }

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://primary.example/_ah/api/";

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "securebeacon/v1/";

  Securebeacon(Builder builder) {
    super(builder);
  }

  /**
   * An accessor for creating requests from the SecureBeacons collection.
   */
  public SecureBeacons secureBeacons() {
    return new SecureBeacons();
  }

  /**
   * Base class of the requests of this client.
   */
  public static class SecurebeaconRequest<T> extends AbstractGoogleJsonClientRequest<T> {

    SecurebeaconRequest(Securebeacon client, String method, String uriTemplate, Object content,
        Class<T> responseClass) {
      super(client, method, uriTemplate, content, responseClass);
    }
  }

  /**
   * The "secureBeacons" collection of methods.
   */
  public class SecureBeacons {

    /**
     * Create a request for the method "secureBeacons.resolve": the secure beacons of the given
     * encrypted ids.
     *
     * @param content the {@link StringList} of encrypted ids
     */
    public SecurebeaconRequest<SecureBeaconCollection> resolve(StringList content) throws IOException {
      SecurebeaconRequest<SecureBeaconCollection> result = new SecurebeaconRequest<>(
          Securebeacon.this, "POST", "securebeacons", content, SecureBeaconCollection.class);
      initialize(result);
      return result;
    }
  }

  /**
   * Builder for {@link Securebeacon}.
   */
  public static final class Builder extends AbstractGoogleJsonClient.Builder {

    public Builder(HttpTransport transport, JsonFactory jsonFactory,
        HttpRequestInitializer httpRequestInitializer) {
      super(transport, jsonFactory, DEFAULT_ROOT_URL, DEFAULT_SERVICE_PATH, httpRequestInitializer, false);
    }

    /** Builds a new instance of {@link Securebeacon}. */
    @Override
    public Securebeacon build() {
      return new Securebeacon(this);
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
