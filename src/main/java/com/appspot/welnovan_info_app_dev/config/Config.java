package com.appspot.welnovan_info_app_dev.config;

import com.appspot.welnovan_info_app_dev.config.model.WelnovanConfiguration;
import com.appspot.welnovan_info_app_dev.config.model.WelnovanConfigurationCollection;
import com.appspot.welnovan_info_app_dev.config.model.WelnovanConfigurationsData;
import com.appspot.welnovan_info_app_dev.config.model.GetWelnovanConfigurationsData;
import com.appspot.welnovan_info_app_dev.config.model.ResponseData;
import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * Service definition for Config (v1).
 *
 * <p>
 * This service uses {@link ConfigRequestInitializer} to initialize global parameters via its
 * {@link Builder}.
 * </p>
 */
@SuppressWarnings("javadoc")
public class Config extends AbstractGoogleJsonClient {

  // Requires google-api-client 1.15 or newer.
  static {
    // This runs once, when the class loads. It throws IllegalStateException unless the library's
    // major version is exactly 1 and its minor version is 15 or higher. A 2.x library therefore
    // also fails, and no Config or request can be created.
    Preconditions.checkState(
        GoogleUtils.MAJOR_VERSION == 1 &&
        GoogleUtils.MINOR_VERSION >= 15,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.25.0 of the config library.", GoogleUtils.VERSION);
  }

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://backend-host.example/_ah/api/";

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "config/v1/";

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
  public Config(HttpTransport transport, JsonFactory jsonFactory,
      HttpRequestInitializer httpRequestInitializer) {
    // Uses DEFAULT_ROOT_URL, DEFAULT_SERVICE_PATH and DEFAULT_BATCH_PATH through the Builder. Use
    // the Builder directly to change any of them.
    this(new Builder(transport, jsonFactory, httpRequestInitializer));
  }

  /**
   * @param builder builder
   */
  Config(Builder builder) {
    super(builder);
  }

  @Override
  protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
    // This only delegates to super. The superclass step is what applies any
    // GoogleClientRequestInitializer set on the Builder. Dropping the super call would silently
    // skip it for every request.
    super.initialize(httpClientRequest);
  }

  /**
   * Returns the collection of requests of the configEndpointsApi.
   *
   * @return the resource collection
   */
  public ConfigEndpointsApi configEndpointsApi() {
    // Returns a new holder on each call. It is an inner class, so every request built from it is
    // bound to this Config instance.
    return new ConfigEndpointsApi();
  }

  /**
   * Non-static on purpose: each request class passes Config.this to its superclass. The request
   * therefore uses this client's transport, URLs and initializer.
   */
  public class ConfigEndpointsApi {

    /**
     * Create a request for the method "configEndpointsApi.assignBlukiis".
     *
     * After setting any optional parameters, call the execute() method to invoke the remote
     * operation.
     *
     * @param orderCode
     * @return the request
     */
    public AssignBlukiis assignBlukiis(String orderCode) throws IOException {
      AssignBlukiis result = new AssignBlukiis(orderCode);
      // The initializer must run before the request is handed out. Caller changes made afterwards
      // then override what the initializer set, not the reverse.
      initialize(result);
      return result;
    }

    public class AssignBlukiis extends ConfigRequest<ResponseData> {

      private static final String REST_PATH = "assignBlukiis/{orderCode}";

      /**
       * Create a request for the method "configEndpointsApi.assignBlukiis".
       *
       * @param orderCode
       */
      protected AssignBlukiis(String orderCode) {
        // POST with null content, so the request carries no body. The only input is the path
        // parameter.
        super(Config.this, "POST", REST_PATH, null, ResponseData.class);
        // A null orderCode throws NullPointerException here with this message. setOrderCode below
        // applies no such check.
        this.orderCode = Preconditions.checkNotNull(orderCode, "Required parameter orderCode must be specified.");
      }

      @Override
      public AssignBlukiis setAlt(String alt) {
        return (AssignBlukiis) super.setAlt(alt);
      }

      @Override
      public AssignBlukiis setFields(String fields) {
        return (AssignBlukiis) super.setFields(fields);
      }

      @Override
      public AssignBlukiis setKey(String key) {
        return (AssignBlukiis) super.setKey(key);
      }

      @Override
      public AssignBlukiis setOauthToken(String oauthToken) {
        return (AssignBlukiis) super.setOauthToken(oauthToken);
      }

      @Override
      public AssignBlukiis setPrettyPrint(Boolean prettyPrint) {
        return (AssignBlukiis) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public AssignBlukiis setQuotaUser(String quotaUser) {
        return (AssignBlukiis) super.setQuotaUser(quotaUser);
      }

      @Override
      public AssignBlukiis setUserIp(String userIp) {
        return (AssignBlukiis) super.setUserIp(userIp);
      }

      @Key
      private String orderCode;

      public String getOrderCode() {
        return orderCode;
      }

      public AssignBlukiis setOrderCode(String orderCode) {
        // Unlike the constructor, this accepts null. A null value leaves the {orderCode} path
        // segment unfilled when the URL is built.
        this.orderCode = orderCode;
        return this;
      }

      @Override
      public AssignBlukiis set(String parameterName, Object value) {
        return (AssignBlukiis) super.set(parameterName, value);
      }
    }
    /**
     * Create a request for the method "configEndpointsApi.getWelnovanConfiguration".
     *
     * After setting any optional parameters, call the execute() method to invoke the remote
     * operation.
     *
     * @param id
     * @return the request
     */
    public Config.ConfigEndpointsApi.GetWelnovanConfiguration getWelnovanConfiguration(String id) throws IOException {
      // Same pattern as assignBlukiis: construct, run the request initializer, return. Nothing is
      // sent until execute() is called.
      Config.ConfigEndpointsApi.GetWelnovanConfiguration result = new Config.ConfigEndpointsApi.GetWelnovanConfiguration(id);
      initialize(result);
      return result;
    }

    public class GetWelnovanConfiguration extends ConfigRequest<WelnovanConfiguration> {

      /**
       * This shares the "welnovanConfiguration" base with SetWelnovanConfiguration. The GET method and
       * the {id} segment are what distinguish the two.
       */
      private static final String REST_PATH = "welnovanConfiguration/{id}";

      /**
       * Create a request for the method "configEndpointsApi.getWelnovanConfiguration".
       *
       * @param id
       */
      protected GetWelnovanConfiguration(String id) {
        super(Config.this, "GET", REST_PATH, null, WelnovanConfiguration.class);
        // A null id throws NullPointerException. setId later accepts null without this check.
        this.id = Preconditions.checkNotNull(id, "Required parameter id must be specified.");
      }

      @Override
      public HttpResponse executeUsingHead() throws IOException {
        // HEAD is exposed only on the GET requests here. It returns headers only, so no
        // WelnovanConfiguration is parsed.
        return super.executeUsingHead();
      }

      @Override
      public HttpRequest buildHttpRequestUsingHead() throws IOException {
        return super.buildHttpRequestUsingHead();
      }

      @Override
      public GetWelnovanConfiguration setAlt(String alt) {
        return (GetWelnovanConfiguration) super.setAlt(alt);
      }

      @Override
      public GetWelnovanConfiguration setFields(String fields) {
        return (GetWelnovanConfiguration) super.setFields(fields);
      }

      @Override
      public GetWelnovanConfiguration setKey(String key) {
        return (GetWelnovanConfiguration) super.setKey(key);
      }

      @Override
      public GetWelnovanConfiguration setOauthToken(String oauthToken) {
        return (GetWelnovanConfiguration) super.setOauthToken(oauthToken);
      }

      @Override
      public GetWelnovanConfiguration setPrettyPrint(Boolean prettyPrint) {
        return (GetWelnovanConfiguration) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public GetWelnovanConfiguration setQuotaUser(String quotaUser) {
        return (GetWelnovanConfiguration) super.setQuotaUser(quotaUser);
      }

      @Override
      public GetWelnovanConfiguration setUserIp(String userIp) {
        return (GetWelnovanConfiguration) super.setUserIp(userIp);
      }

      /**
       * The field name must stay "id" to match the {id} placeholder in REST_PATH.
       */
      @Key
      private String id;

      public String getId() {
        return id;
      }

      public GetWelnovanConfiguration setId(String id) {
        this.id = id;
        return this;
      }

      @Override
      public GetWelnovanConfiguration set(String parameterName, Object value) {
        return (GetWelnovanConfiguration) super.set(parameterName, value);
      }
    }
    /**
     * Create a request for the method "configEndpointsApi.getWelnovanConfigurations".
     *
     * After setting any optional parameters, call the execute() method to invoke the remote
     * operation.
     *
     * @return the request
     */
    public Config.ConfigEndpointsApi.GetWelnovanConfigurations getWelnovanConfigurations() throws IOException {
      Config.ConfigEndpointsApi.GetWelnovanConfigurations result = new Config.ConfigEndpointsApi.GetWelnovanConfigurations();
      initialize(result);
      return result;
    }

    public class GetWelnovanConfigurations extends ConfigRequest<WelnovanConfigurationCollection> {

      /**
       * The path is the same as SetWelnovanConfigurations. Only the HTTP method (GET here, POST
       * there) selects which operation runs.
       */
      private static final String REST_PATH = "welnovanConfigurations";

      /**
       * Create a request for the method "configEndpointsApi.getWelnovanConfigurations".
       */
      protected GetWelnovanConfigurations() {
        // No path parameters and no body. The standard query parameters from ConfigRequest are the
        // only inputs.
        super(Config.this, "GET", REST_PATH, null, WelnovanConfigurationCollection.class);
      }

      @Override
      public HttpResponse executeUsingHead() throws IOException {
        return super.executeUsingHead();
      }

      @Override
      public HttpRequest buildHttpRequestUsingHead() throws IOException {
        return super.buildHttpRequestUsingHead();
      }

      @Override
      public GetWelnovanConfigurations setAlt(String alt) {
        return (GetWelnovanConfigurations) super.setAlt(alt);
      }

      @Override
      public GetWelnovanConfigurations setFields(String fields) {
        return (GetWelnovanConfigurations) super.setFields(fields);
      }

      @Override
      public GetWelnovanConfigurations setKey(String key) {
        return (GetWelnovanConfigurations) super.setKey(key);
      }

      @Override
      public GetWelnovanConfigurations setOauthToken(String oauthToken) {
        return (GetWelnovanConfigurations) super.setOauthToken(oauthToken);
      }

      @Override
      public GetWelnovanConfigurations setPrettyPrint(Boolean prettyPrint) {
        return (GetWelnovanConfigurations) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public GetWelnovanConfigurations setQuotaUser(String quotaUser) {
        return (GetWelnovanConfigurations) super.setQuotaUser(quotaUser);
      }

      @Override
      public GetWelnovanConfigurations setUserIp(String userIp) {
        return (GetWelnovanConfigurations) super.setUserIp(userIp);
      }

      @Override
      public GetWelnovanConfigurations set(String parameterName, Object value) {
        return (GetWelnovanConfigurations) super.set(parameterName, value);
      }
    }
    /**
     * Create a request for the method "configEndpointsApi.getWelnovanConfigurationsGet".
     *
     * After setting any optional parameters, call the execute() method to invoke the remote
     * operation.
     *
     * @param content the {@link GetWelnovanConfigurationsData}
     * @return the request
     */
    public Config.ConfigEndpointsApi.GetWelnovanConfigurationsGet getWelnovanConfigurationsGet(GetWelnovanConfigurationsData content) throws IOException {
      Config.ConfigEndpointsApi.GetWelnovanConfigurationsGet result = new Config.ConfigEndpointsApi.GetWelnovanConfigurationsGet(content);
      initialize(result);
      return result;
    }

    public class GetWelnovanConfigurationsGet extends ConfigRequest<WelnovanConfigurationCollection> {

      /**
       * Despite the name, this is a POST. The filter travels as a JSON body, which is why this
       * class has no HEAD overrides.
       */
      private static final String REST_PATH = "welnovanConfigurationsGet";

      /**
       * Create a request for the method "configEndpointsApi.getWelnovanConfigurationsGet".
       *
       * @param content the {@link GetWelnovanConfigurationsData}
       */
      protected GetWelnovanConfigurationsGet(GetWelnovanConfigurationsData content) {
        // content is serialized as the JSON request body. The response is parsed into the same
        // collection type that GetWelnovanConfigurations returns.
        super(Config.this, "POST", REST_PATH, content, WelnovanConfigurationCollection.class);
      }

      @Override
      public GetWelnovanConfigurationsGet setAlt(String alt) {
        return (GetWelnovanConfigurationsGet) super.setAlt(alt);
      }

      @Override
      public GetWelnovanConfigurationsGet setFields(String fields) {
        return (GetWelnovanConfigurationsGet) super.setFields(fields);
      }

      @Override
      public GetWelnovanConfigurationsGet setKey(String key) {
        return (GetWelnovanConfigurationsGet) super.setKey(key);
      }

      @Override
      public GetWelnovanConfigurationsGet setOauthToken(String oauthToken) {
        return (GetWelnovanConfigurationsGet) super.setOauthToken(oauthToken);
      }

      @Override
      public GetWelnovanConfigurationsGet setPrettyPrint(Boolean prettyPrint) {
        return (GetWelnovanConfigurationsGet) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public GetWelnovanConfigurationsGet setQuotaUser(String quotaUser) {
        return (GetWelnovanConfigurationsGet) super.setQuotaUser(quotaUser);
      }

      @Override
      public GetWelnovanConfigurationsGet setUserIp(String userIp) {
        return (GetWelnovanConfigurationsGet) super.setUserIp(userIp);
      }

      @Override
      public GetWelnovanConfigurationsGet set(String parameterName, Object value) {
        return (GetWelnovanConfigurationsGet) super.set(parameterName, value);
      }
    }
    /**
     * Create a request for the method "configEndpointsApi.setWelnovanConfiguration".
     *
     * After setting any optional parameters, call the execute() method to invoke the remote
     * operation.
     *
     * @param content the {@link WelnovanConfiguration}
     * @return the request
     */
    public Config.ConfigEndpointsApi.SetWelnovanConfiguration setWelnovanConfiguration(WelnovanConfiguration content) throws IOException {
      Config.ConfigEndpointsApi.SetWelnovanConfiguration result = new Config.ConfigEndpointsApi.SetWelnovanConfiguration(content);
      initialize(result);
      return result;
    }

    public class SetWelnovanConfiguration extends ConfigRequest<Void> {

      /**
       * There is no {id} segment: the target is identified by the WelnovanConfiguration body, not by
       * the URL.
       */
      private static final String REST_PATH = "welnovanConfiguration";

      /**
       * Create a request for the method "configEndpointsApi.setWelnovanConfiguration".
       *
       * @param content the {@link WelnovanConfiguration}
       */
      protected SetWelnovanConfiguration(WelnovanConfiguration content) {
        // With Void as the response type, execute() hands no response object back to the caller.
        super(Config.this, "POST", REST_PATH, content, Void.class);
      }

      @Override
      public SetWelnovanConfiguration setAlt(String alt) {
        return (SetWelnovanConfiguration) super.setAlt(alt);
      }

      @Override
      public SetWelnovanConfiguration setFields(String fields) {
        return (SetWelnovanConfiguration) super.setFields(fields);
      }

      @Override
      public SetWelnovanConfiguration setKey(String key) {
        return (SetWelnovanConfiguration) super.setKey(key);
      }

      @Override
      public SetWelnovanConfiguration setOauthToken(String oauthToken) {
        return (SetWelnovanConfiguration) super.setOauthToken(oauthToken);
      }

      @Override
      public SetWelnovanConfiguration setPrettyPrint(Boolean prettyPrint) {
        return (SetWelnovanConfiguration) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public SetWelnovanConfiguration setQuotaUser(String quotaUser) {
        return (SetWelnovanConfiguration) super.setQuotaUser(quotaUser);
      }

      @Override
      public SetWelnovanConfiguration setUserIp(String userIp) {
        return (SetWelnovanConfiguration) super.setUserIp(userIp);
      }

      @Override
      public SetWelnovanConfiguration set(String parameterName, Object value) {
        return (SetWelnovanConfiguration) super.set(parameterName, value);
      }
    }
    /**
     * Create a request for the method "configEndpointsApi.setWelnovanConfigurations".
     *
     * After setting any optional parameters, call the execute() method to invoke the remote
     * operation.
     *
     * @param content the {@link WelnovanConfigurationsData}
     * @return the request
     */
    public Config.ConfigEndpointsApi.SetWelnovanConfigurations setWelnovanConfigurations(WelnovanConfigurationsData content) throws IOException {
      Config.ConfigEndpointsApi.SetWelnovanConfigurations result = new Config.ConfigEndpointsApi.SetWelnovanConfigurations(content);
      initialize(result);
      return result;
    }

    public class SetWelnovanConfigurations extends ConfigRequest<ResponseData> {

      /**
       * The path is shared with GetWelnovanConfigurations. Changing the method or path of either one
       * changes which operation the other request reaches.
       */
      private static final String REST_PATH = "welnovanConfigurations";

      /**
       * Create a request for the method "configEndpointsApi.setWelnovanConfigurations".
       *
       * @param content the {@link WelnovanConfigurationsData}
       */
      protected SetWelnovanConfigurations(WelnovanConfigurationsData content) {
        super(Config.this, "POST", REST_PATH, content, ResponseData.class);
      }

      @Override
      public SetWelnovanConfigurations setAlt(String alt) {
        return (SetWelnovanConfigurations) super.setAlt(alt);
      }

      @Override
      public SetWelnovanConfigurations setFields(String fields) {
        return (SetWelnovanConfigurations) super.setFields(fields);
      }

      @Override
      public SetWelnovanConfigurations setKey(String key) {
        return (SetWelnovanConfigurations) super.setKey(key);
      }

      @Override
      public SetWelnovanConfigurations setOauthToken(String oauthToken) {
        return (SetWelnovanConfigurations) super.setOauthToken(oauthToken);
      }

      @Override
      public SetWelnovanConfigurations setPrettyPrint(Boolean prettyPrint) {
        return (SetWelnovanConfigurations) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public SetWelnovanConfigurations setQuotaUser(String quotaUser) {
        return (SetWelnovanConfigurations) super.setQuotaUser(quotaUser);
      }

      @Override
      public SetWelnovanConfigurations setUserIp(String userIp) {
        return (SetWelnovanConfigurations) super.setUserIp(userIp);
      }

      @Override
      public SetWelnovanConfigurations set(String parameterName, Object value) {
        return (SetWelnovanConfigurations) super.set(parameterName, value);
      }
    }

  }

  /**
   * Builder for {@link Config}.
   *
   * <p>
   * Implementation is not thread-safe.
   * </p>
   */
  public static final class Builder extends AbstractGoogleJsonClient.Builder {

    /**
     * Returns an instance of a new builder.
     *
     * @param transport HTTP transport
     * @param jsonFactory JSON factory
     * @param httpRequestInitializer HTTP request initializer or {@code null} for none
     */
    public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
      // The final false is the legacy data-wrapper flag. Request and response JSON are not wrapped
      // in a "data" envelope.
      super(
          transport,
          jsonFactory,
          DEFAULT_ROOT_URL,
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
      // Batch requests go to the root URL plus this path, that is DEFAULT_ROOT_URL + "batch". The
      // service path is not included.
      setBatchPath(DEFAULT_BATCH_PATH);
    }

    /** Builds a new instance of {@link Config}. */
    @Override
    public Config build() {
      // The client reads the builder's state at this point. Later builder changes do not affect a
      // Config that has already been built.
      return new Config(this);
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
      // This does not bypass the null checks in the request constructors. Those call
      // Preconditions.checkNotNull unconditionally.
      return (Builder) super.setSuppressRequiredParameterChecks(suppressRequiredParameterChecks);
    }

    @Override
    public Builder setSuppressAllChecks(boolean suppressAllChecks) {
      return (Builder) super.setSuppressAllChecks(suppressAllChecks);
    }

    /**
     * Set the {@link ConfigRequestInitializer}.
     */
    public Builder setConfigRequestInitializer(
        ConfigRequestInitializer configRequestInitializer) {
      // A typed alias that writes the same setting as setGoogleClientRequestInitializer. Whichever
      // of the two is called last wins.
      return (Builder) super.setGoogleClientRequestInitializer(configRequestInitializer);
    }

    @Override
    public Builder setGoogleClientRequestInitializer(
        GoogleClientRequestInitializer googleClientRequestInitializer) {
      // An initializer that is not a ConfigRequestInitializer is still accepted. Its requests then
      // never reach initializeConfigRequest.
      return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
    }
  }
}
