package com.appspot.welnovan_info_app_dev.monitoring;

import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * Service definition for Monitoring (v1).
 *
 * <p>
 * This service uses {@link MonitoringRequestInitializer} to initialize global parameters via its
 * {@link Builder}.
 * </p>
 */
public class Monitoring extends AbstractGoogleJsonClient {

  static {
    // This runs once when the class loads. It passes only for major version 1 with minor 15 or
    // higher, so 1.14 fails, 1.25 passes, and 2.0 also fails. A failed check surfaces as a class
    // initialization error, and no client can then be created.
    Preconditions.checkState(
        GoogleUtils.MAJOR_VERSION == 1 && GoogleUtils.MINOR_VERSION >= 15,
        "You are currently running with version %s of google-api-client. "
        + "You need at least version 1.15 of google-api-client to run version "
        + "1.25.0 of the monitoring library.", GoogleUtils.VERSION);
  }

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://monitoring-backend.example/_ah/api/";

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "monitoring/v1/";

  /**
   * The default encoded base URL of the service.
   */
  public static final String DEFAULT_BASE_URL = DEFAULT_ROOT_URL + DEFAULT_SERVICE_PATH;

  /**
   * The default encoded batch path of the service.
   */
  public static final String DEFAULT_BATCH_PATH = "batch";

  /**
   * Constructor.
   *
   * <p>
   * Use {@link Builder} if you need to specify any of the optional parameters.
   * </p>
   *
   * @param transport HTTP transport
   * @param jsonFactory JSON factory
   * @param httpRequestInitializer HTTP request initializer or {@code null} for none
   */
  public Monitoring(HttpTransport transport, JsonFactory jsonFactory,
      HttpRequestInitializer httpRequestInitializer) {
    // This delegates to the Builder so the default root URL, service path and batch path are
    // applied the same way as for builder-made clients.
    this(new Builder(transport, jsonFactory, httpRequestInitializer));
  }

  /**
   * @param builder builder
   */
  Monitoring(Builder builder) {
    super(builder);
  }

  /**
   * This only delegates. It is the point where client-wide request setup, including any registered
   * request initializer, is applied.
   */
  @Override
  protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
    super.initialize(httpClientRequest);
  }

  /**
   * An accessor for creating requests from the WelnovanStatsController collection.
   *
   * @return the resource collection
   */
  public WelnovanStatsController welnovanStatsController() {
    // Each call returns a new collection object. Being an inner class, it is bound to this client
    // and issues requests through it.
    return new WelnovanStatsController();
  }

  /**
   * The "welnovanStatsController" collection of methods.
   */
  public class WelnovanStatsController {

    /**
     * Create a request for the method "welnovanStatsController.postWelnovanStatsLegacy".
     *
     * This request holds the parameters needed by the monitoring server.  After setting any optional
     * parameters, call the {@link PostWelnovanStatsLegacy#execute()} method to invoke the remote
     * operation.
     *
     * @param content the {@link com.appspot.welnovan_info_app_dev.monitoring.model.WelnovanStatPostRequest}
     * @return the request
     */
    public PostWelnovanStatsLegacy postWelnovanStatsLegacy(com.appspot.welnovan_info_app_dev.monitoring.model.WelnovanStatPostRequest content) throws IOException {
      PostWelnovanStatsLegacy result = new PostWelnovanStatsLegacy(content);
      // This must run right after construction. A request built without it misses the client's
      // request initializer and the key or userIp it sets.
      initialize(result);
      return result;
    }

    /**
     * Same body type and the same POST as Create, but sent to the "blukiistat" path instead of
     * "blukiistats". Keep the two paths distinct.
     */
    public class PostWelnovanStatsLegacy extends MonitoringRequest<Void> {

      /**
       * Relative to the base URL. With the defaults this resolves under "monitoring/v1/", giving
       * "monitoring/v1/blukiistat".
       */
      private static final String REST_PATH = "blukiistat";

      /**
       * Create a request for the method "welnovanStatsController.postWelnovanStatsLegacy".
       *
       * This request holds the parameters needed by the monitoring server.  After setting any
       * optional parameters, call the {@link PostWelnovanStatsLegacy#execute()} method to invoke the
       * remote operation. <p> {@link
       * PostWelnovanStatsLegacy#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link com.appspot.welnovan_info_app_dev.monitoring.model.WelnovanStatPostRequest}
       */
      protected PostWelnovanStatsLegacy(com.appspot.welnovan_info_app_dev.monitoring.model.WelnovanStatPostRequest content) {
        // Void.class means no response body is parsed into an object. Callers get nothing back
        // from execute() beyond success or an exception.
        super(Monitoring.this, "POST", REST_PATH, content, Void.class);
      }

      /**
       * These overrides only narrow the return type so parameter setters can be chained on this
       * request type.
       */
      @Override
      public PostWelnovanStatsLegacy setAlt(java.lang.String alt) {
        return (PostWelnovanStatsLegacy) super.setAlt(alt);
      }

      @Override
      public PostWelnovanStatsLegacy setFields(java.lang.String fields) {
        return (PostWelnovanStatsLegacy) super.setFields(fields);
      }

      @Override
      public PostWelnovanStatsLegacy setKey(java.lang.String key) {
        return (PostWelnovanStatsLegacy) super.setKey(key);
      }

      @Override
      public PostWelnovanStatsLegacy setOauthToken(java.lang.String oauthToken) {
        return (PostWelnovanStatsLegacy) super.setOauthToken(oauthToken);
      }

      @Override
      public PostWelnovanStatsLegacy setPrettyPrint(java.lang.Boolean prettyPrint) {
        return (PostWelnovanStatsLegacy) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public PostWelnovanStatsLegacy setQuotaUser(java.lang.String quotaUser) {
        return (PostWelnovanStatsLegacy) super.setQuotaUser(quotaUser);
      }

      @Override
      public PostWelnovanStatsLegacy setUserIp(java.lang.String userIp) {
        return (PostWelnovanStatsLegacy) super.setUserIp(userIp);
      }

      @Override
      public PostWelnovanStatsLegacy set(String parameterName, Object value) {
        return (PostWelnovanStatsLegacy) super.set(parameterName, value);
      }
    }

  }

  /**
   * An accessor for creating requests from the Blukiistats collection.
   *
   * @return the resource collection
   */
  public Blukiistats blukiistats() {
    return new Blukiistats();
  }

  /**
   * The "blukiistats" collection of methods.
   */
  public class Blukiistats {

    /**
     * Create a request for the method "blukiistats.create".
     *
     * This request holds the parameters needed by the monitoring server.  After setting any optional
     * parameters, call the {@link Create#execute()} method to invoke the remote operation.
     *
     * @param content the {@link com.appspot.welnovan_info_app_dev.monitoring.model.WelnovanStatPostRequest}
     * @return the request
     */
    public Create create(com.appspot.welnovan_info_app_dev.monitoring.model.WelnovanStatPostRequest content) throws IOException {
      // As with the other collection, the request is initialized right after it is constructed,
      // before the caller can set parameters or execute it.
      Create result = new Create(content);
      initialize(result);
      return result;
    }

    public class Create extends MonitoringRequest<Void> {

      /**
       * Relative to the base URL, this resolves to "monitoring/v1/blukiistats" with the default
       * service path.
       */
      private static final String REST_PATH = "blukiistats";

      /**
       * Create a request for the method "blukiistats.create".
       *
       * This request holds the parameters needed by the monitoring server.  After setting any
       * optional parameters, call the {@link Create#execute()} method to invoke the remote operation.
       * <p> {@link Create#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link com.appspot.welnovan_info_app_dev.monitoring.model.WelnovanStatPostRequest}
       */
      protected Create(com.appspot.welnovan_info_app_dev.monitoring.model.WelnovanStatPostRequest content) {
        // This takes the same body type as PostWelnovanStatsLegacy and likewise expects no parsed
        // response.
        super(Monitoring.this, "POST", REST_PATH, content, Void.class);
      }

      @Override
      public Create setAlt(java.lang.String alt) {
        return (Create) super.setAlt(alt);
      }

      @Override
      public Create setFields(java.lang.String fields) {
        return (Create) super.setFields(fields);
      }

      @Override
      public Create setKey(java.lang.String key) {
        return (Create) super.setKey(key);
      }

      @Override
      public Create setOauthToken(java.lang.String oauthToken) {
        return (Create) super.setOauthToken(oauthToken);
      }

      @Override
      public Create setPrettyPrint(java.lang.Boolean prettyPrint) {
        return (Create) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public Create setQuotaUser(java.lang.String quotaUser) {
        return (Create) super.setQuotaUser(quotaUser);
      }

      @Override
      public Create setUserIp(java.lang.String userIp) {
        return (Create) super.setUserIp(userIp);
      }

      @Override
      public Create set(String parameterName, Object value) {
        return (Create) super.set(parameterName, value);
      }
    }

  }

  /**
   * Builder for {@link Monitoring}.
   */
  public static final class Builder extends AbstractGoogleJsonClient.Builder {

    /**
     * Returns an instance of a new builder.
     *
     * @param transport HTTP transport
     * @param jsonFactory JSON factory
     * @param httpRequestInitializer HTTP request initializer or {@code null} for none
     */
    public Builder(HttpTransport transport, JsonFactory jsonFactory,
        HttpRequestInitializer httpRequestInitializer) {
      // The trailing false turns off the legacy data wrapper of the base JSON client, so request
      // and response bodies are not wrapped in an extra "data" object.
      super(
          transport,
          jsonFactory,
          DEFAULT_ROOT_URL,
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
      // The base constructor takes no batch path, so it is set afterwards. Without this the
      // "batch" default would not apply.
      setBatchPath(DEFAULT_BATCH_PATH);
    }

    /** Builds a new instance of {@link Monitoring}. */
    @Override
    public Monitoring build() {
      // Each call creates a new client from the builder's current settings. Later builder changes
      // do not affect clients already built.
      return new Monitoring(this);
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
    public Builder setBatchPath(String batchPath) {
      return (Builder) super.setBatchPath(batchPath);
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
     * Set the {@link MonitoringRequestInitializer}.
     */
    public Builder setMonitoringRequestInitializer(
        MonitoringRequestInitializer monitoringRequestInitializer) {
      // This fills the same slot as setGoogleClientRequestInitializer, so whichever of the two is
      // called last wins.
      return (Builder) super.setGoogleClientRequestInitializer(monitoringRequestInitializer);
    }

    @Override
    public Builder setGoogleClientRequestInitializer(
        GoogleClientRequestInitializer googleClientRequestInitializer) {
      // Any initializer may be set here, but a MonitoringRequestInitializer casts every request to
      // MonitoringRequest. It only fits requests created by this client.
      return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
    }
  }
}
