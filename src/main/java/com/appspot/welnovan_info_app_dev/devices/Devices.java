package com.appspot.welnovan_info_app_dev.devices;

import com.appspot.welnovan_info_app_dev.devices.model.FirmwareDownloadData;
import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * Service definition for Devices (v1).
 *
 * <p>
 * This service uses {@link DevicesRequestInitializer} to initialize global parameters via its
 * {@link Builder}.
 * </p>
 */
public class Devices extends AbstractGoogleJsonClient {

  // Requires google-api-client 1.x with minor version 15 or later.
  static {
    // Loading this class fails fast unless the library reports major version 1 and minor version
    // 15 or higher. So 1.14 fails, 1.15 and 1.30 pass, and any 2.x fails because the major version
    // must be exactly 1.
    Preconditions.checkState(GoogleUtils.MAJOR_VERSION == 1 && GoogleUtils.MINOR_VERSION >= 15,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.25.0 of the devices library.", GoogleUtils.VERSION);
  }

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://device-service.example/_ah/api/";

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "devices/v1/hardwares/";

  /**
   * The default encoded batch path of the service.
   */
  public static final String DEFAULT_BATCH_PATH = "batch";

  /**
   * The default encoded base URL of the service.
   */
  public static final String DEFAULT_BASE_URL = DEFAULT_ROOT_URL + DEFAULT_SERVICE_PATH;

  /**
   * Constructor.
   *
   * <p>
   * Use {@link Builder} if you need to specify any of the optional parameters.
   * </p>
   *
   * @param transport HTTP transport
   * @param jsonFactory JSON factory
   * @param httpRequestInitializer HTTP request initializer
   */
  public Devices(HttpTransport transport, JsonFactory jsonFactory,
      HttpRequestInitializer httpRequestInitializer) {
    // Delegates to Builder so that this constructor and Builder.build() get the same default root
    // URL, service path and batch path.
    this(new Builder(transport, jsonFactory, httpRequestInitializer));
  }

  /**
   * @param builder builder
   */
  Devices(Builder builder) {
    // Only reachable through Builder.build() or the public constructor, which both go through the
    // defaults set in the Builder constructor.
    super(builder);
  }

  @Override
  protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
    // Every request made by the collection accessors passes through here before the caller sees
    // it, so request initializers run on each one.
    super.initialize(httpClientRequest);
  }

  /**
   * An accessor for creating requests from the Firmwares collection.
   *
   * <p>The typical use is:</p>
   * <pre>
   *   {@code Devices devices = new Devices(...);}
   *   {@code Devices.Firmwares.Downloadurl request = devices.firmwares().downloadurl(hardwareId, firmwareId)}
   * </pre>
   *
   * @return the resource collection
   */
  public Firmwares firmwares() {
    // Builds a new Firmwares each call; it is an inner class bound to this Devices instance and
    // holds no state of its own.
    return new Firmwares();
  }

  /**
   * The "firmwares" collection of methods.
   */
  public class Firmwares {

    /**
     * Retrieves the download url for the firmware with the given firmwareId.
     *
     * Create a request for the method "firmwares.downloadurl".
     *
     * After setting any optional parameters, call the {@link Downloadurl#execute()} method to
     * invoke the remote operation.
     *
     * @param hardwareId
     * @param firmwareId
     * @return the request
     */
    public Downloadurl downloadurl(String hardwareId, String firmwareId) throws IOException {
      // The required ids go into the constructor, and initialize runs before the request is
      // returned. Optional parameters the caller sets afterwards therefore override anything an
      // initializer put in.
      Downloadurl result = new Downloadurl(hardwareId, firmwareId);
      initialize(result);
      return result;
    }

    public class Downloadurl extends DevicesRequest<FirmwareDownloadData> {

      /**
       * The placeholder names match the hardwareId and firmwareId fields below; renaming either
       * side alone breaks the match. For example, ids "h1" and "f1" give
       * "h1/firmwares/f1/downloadurl" after the service path.
       */
      private static final String REST_PATH = "{hardwareId}/firmwares/{firmwareId}/downloadurl";

      /**
       * Retrieves the download url for the firmware with the given firmwareId.
       *
       * Create a request for the method "firmwares.downloadurl".
       *
       * After setting any optional parameters, call the {@link Downloadurl#execute()} method to
       * invoke the remote operation.
       *
       * @param hardwareId
       * @param firmwareId
       */
      protected Downloadurl(String hardwareId, String firmwareId) {
        // GET with null content, so this request sends no body and parses the reply into
        // FirmwareDownloadData.
        super(Devices.this, "GET", REST_PATH, null, FirmwareDownloadData.class);
        this.hardwareId = Preconditions.checkNotNull(hardwareId, "Required parameter hardwareId must be specified.");
        this.firmwareId = Preconditions.checkNotNull(firmwareId, "Required parameter firmwareId must be specified.");
      }

      /**
       * Makes the inherited HEAD variant public for this request, so callers can probe the
       * resource without the body.
       */
      @Override
      public HttpRequest buildHttpRequestUsingHead() throws IOException {
        return super.buildHttpRequestUsingHead();
      }

      @Override
      public HttpResponse executeUsingHead() throws IOException {
        return super.executeUsingHead();
      }

      @Override
      public Downloadurl setAlt(String alt) {
        return (Downloadurl) super.setAlt(alt);
      }

      @Override
      public Downloadurl setFields(String fields) {
        return (Downloadurl) super.setFields(fields);
      }

      @Override
      public Downloadurl setKey(String key) {
        return (Downloadurl) super.setKey(key);
      }

      @Override
      public Downloadurl setOauthToken(String oauthToken) {
        return (Downloadurl) super.setOauthToken(oauthToken);
      }

      @Override
      public Downloadurl setPrettyPrint(Boolean prettyPrint) {
        return (Downloadurl) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public Downloadurl setQuotaUser(String quotaUser) {
        return (Downloadurl) super.setQuotaUser(quotaUser);
      }

      @Override
      public Downloadurl setUserIp(String userIp) {
        return (Downloadurl) super.setUserIp(userIp);
      }

      @Key
      private String hardwareId;

      public String getHardwareId() {
        return hardwareId;
      }

      /**
       * Unlike the constructor, this setter assigns without the required-parameter check, so a
       * null can still be set here.
       */
      public Downloadurl setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
        return this;
      }

      @Key
      private String firmwareId;

      public String getFirmwareId() {
        return firmwareId;
      }

      public Downloadurl setFirmwareId(String firmwareId) {
        this.firmwareId = firmwareId;
        return this;
      }

      @Override
      public Downloadurl set(String parameterName, Object value) {
        return (Downloadurl) super.set(parameterName, value);
      }
    }

  }

  /**
   * Builder for {@link Devices}.
   */
  public static final class Builder extends AbstractGoogleJsonClient.Builder {

    /**
     * Returns an instance of a new builder.
     *
     * @param transport HTTP transport
     * @param jsonFactory JSON factory
     * @param httpRequestInitializer HTTP request initializer
     */
    public Builder(HttpTransport transport, JsonFactory jsonFactory,
        HttpRequestInitializer httpRequestInitializer) {
      // The last argument false turns off the legacy "data" wrapper, so responses are parsed as
      // plain JSON objects.
      super(
          transport,
          jsonFactory,
          DEFAULT_ROOT_URL,
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
      // Set in the constructor so every built client has a batch path even if the caller never
      // sets one.
      setBatchPath(DEFAULT_BATCH_PATH);
    }

    /** Builds a new instance of {@link Devices}. */
    @Override
    public Devices build() {
      return new Devices(this);
    }

    @Override
    public Builder setRootUrl(String rootUrl) {
      return (Builder) super.setRootUrl(rootUrl);
    }

    @Override
    public Builder setServicePath(String servicePath) {
      return (Builder) super.setServicePath(servicePath);
    }

    @Override
    public Builder setHttpRequestInitializer(HttpRequestInitializer httpRequestInitializer) {
      return (Builder) super.setHttpRequestInitializer(httpRequestInitializer);
    }

    @Override
    public Builder setApplicationName(String applicationName) {
      return (Builder) super.setApplicationName(applicationName);
    }

    @Override
    public Builder setSuppressPatternChecks(boolean suppressPatternChecks) {
      return (Builder) super.setSuppressPatternChecks(suppressPatternChecks);
    }

    @Override
    public Builder setSuppressRequiredParameterChecks(boolean suppressRequiredParameterChecks) {
      return (Builder) super.setSuppressRequiredParameterChecks(suppressRequiredParameterChecks);
    }

    @Override
    public Builder setSuppressAllChecks(boolean suppressAllChecks) {
      return (Builder) super.setSuppressAllChecks(suppressAllChecks);
    }

    /**
     * Set the {@link DevicesRequestInitializer}.
     */
    public Builder setDevicesRequestInitializer(
        DevicesRequestInitializer devicesRequestInitializer) {
      // Passes through to the general setter; it only narrows the accepted type to
      // DevicesRequestInitializer.
      return (Builder) super.setGoogleClientRequestInitializer(devicesRequestInitializer);
    }

    @Override
    public Builder setGoogleClientRequestInitializer(
        GoogleClientRequestInitializer googleClientRequestInitializer) {
      return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
    }

    @Override
    public Builder setBatchPath(String batchPath) {
      return (Builder) super.setBatchPath(batchPath);
    }
  }
}
