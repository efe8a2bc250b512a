package com.appspot.welnovan_info_app_dev.mobileclient;

import com.appspot.welnovan_info_app_dev.mobileclient.model.WelnovanInfoCollection;
import com.appspot.welnovan_info_app_dev.mobileclient.model.GetBlukiisInfoData;
import com.appspot.welnovan_info_app_dev.mobileclient.model.GetInfoBundlesData;
import com.appspot.welnovan_info_app_dev.mobileclient.model.InfoBundleCollection;
import com.appspot.welnovan_info_app_dev.mobileclient.model.ObjectCollection;
import com.appspot.welnovan_info_app_dev.mobileclient.model.ReportInfoPointData;
import com.appspot.welnovan_info_app_dev.mobileclient.model.ReportInfoStatisticData;
import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * Service definition for Mobileclient (v1).
 *
 * <p>
 * This service uses {@link MobileclientRequestInitializer} to initialize global parameters via its
 * {@link Builder}.
 * </p>
 *
 */
public class Mobileclient extends AbstractGoogleJsonClient {

  static {
    // Runs once when the class loads and throws IllegalStateException unless google-api-client is
    // 1.x with a minor version of 15 or higher. For example, 1.14 and 2.0 both fail, while 1.25
    // passes.
    Preconditions.checkState(
        GoogleUtils.MAJOR_VERSION == 1 &&
        GoogleUtils.MINOR_VERSION >= 15,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.25.0 of the mobileclient library.", GoogleUtils.VERSION);
  }

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://endpoints-host.example/_ah/api/";

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "mobileclient/v1/";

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
  public Mobileclient(HttpTransport transport, JsonFactory jsonFactory,
      HttpRequestInitializer httpRequestInitializer) {
    // Goes through Builder, so the default root URL, service path and batch path apply exactly as
    // they do with Builder.build().
    this(new Builder(transport, jsonFactory, httpRequestInitializer));
  }

  /**
   * @param builder builder
   */
  Mobileclient(Builder builder) {
    // Package-private: only the public constructor and Builder.build() create instances.
    super(builder);
  }

  @Override
  protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
    // Only delegates. Every request factory below calls this right after constructing a request,
    // so the request initializer set on the builder is applied here.
    super.initialize(httpClientRequest);
  }

  /**
   * An accessor for creating requests from the MobileClientApi collection.
   *
   * <p>The typical use is:</p>
   * <pre>
   *   {@code Mobileclient mobileclient = new Mobileclient(...);}
   *   {@code Mobileclient.MobileClientApi.GetBlukiisInfo request = mobileclient.mobileClientApi().getBlukiisInfo(content)}
   * </pre>
   *
   * @return the resource collection
   */
  public MobileClientApi mobileClientApi() {
    // Returns a fresh accessor on every call. It holds no state of its own, and as an inner class
    // its requests stay bound to this client.
    return new MobileClientApi();
  }

  /**
   * The "mobileClientApi" collection of methods.
   */
  public class MobileClientApi {

    /**
     * Create a request for the method "mobileClientApi.getBlukiisInfo".
     *
     * This request holds the parameters needed by the mobileclient server.  After setting any
     * optional parameters, call the {@link GetBlukiisInfo#execute()} method to invoke the remote
     * operation.
     *
     * @param content the {@link GetBlukiisInfoData}
     * @return the request
     */
    public GetBlukiisInfo getBlukiisInfo(GetBlukiisInfoData content) throws IOException {
      // Keep construction and initialize together: the request constructor does not apply
      // client-wide settings itself.
      GetBlukiisInfo result = new GetBlukiisInfo(content);
      // Runs before the caller sets any optional parameter, so values set on the returned request
      // override those the request initializer applied.
      initialize(result);
      return result;
    }

    /**
     * Parses the reply as ObjectCollection. GetBlukiisInfoV2 takes the same input but parses
     * WelnovanInfoCollection, so the two must not be swapped.
     */
    public class GetBlukiisInfo extends MobileclientRequest<ObjectCollection> {

      /**
       * Resolved against the base URL: the root URL, then "mobileclient/v1/", then
       * "getBlukiisInfo".
       */
      private static final String REST_PATH = "getBlukiisInfo";

      /**
       * Create a request for the method "mobileClientApi.getBlukiisInfo".
       *
       * This request holds the parameters needed by the mobileclient server.  After setting any
       * optional parameters, call the {@link GetBlukiisInfo#execute()} method to invoke the remote
       * operation. <p> {@link Mobileclient#initialize(AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link GetBlukiisInfoData}
       */
      protected GetBlukiisInfo(GetBlukiisInfoData content) {
        // POST with content as the JSON body. Mobileclient.this binds the request to the enclosing
        // client.
        super(Mobileclient.this, "POST", REST_PATH, content, ObjectCollection.class);
      }

      /**
       * These overrides only narrow the return type so chained calls keep the subclass type. Each
       * cast holds because the superclass setter returns this.
       */
      @Override
      public GetBlukiisInfo setAlt(java.lang.String alt) {
        return (GetBlukiisInfo) super.setAlt(alt);
      }

      @Override
      public GetBlukiisInfo setFields(java.lang.String fields) {
        return (GetBlukiisInfo) super.setFields(fields);
      }

      @Override
      public GetBlukiisInfo setKey(java.lang.String key) {
        return (GetBlukiisInfo) super.setKey(key);
      }

      @Override
      public GetBlukiisInfo setOauthToken(java.lang.String oauthToken) {
        return (GetBlukiisInfo) super.setOauthToken(oauthToken);
      }

      @Override
      public GetBlukiisInfo setPrettyPrint(java.lang.Boolean prettyPrint) {
        return (GetBlukiisInfo) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public GetBlukiisInfo setQuotaUser(java.lang.String quotaUser) {
        return (GetBlukiisInfo) super.setQuotaUser(quotaUser);
      }

      @Override
      public GetBlukiisInfo setUserIp(java.lang.String userIp) {
        return (GetBlukiisInfo) super.setUserIp(userIp);
      }

      /**
       * Sets any other query parameter by name, with the same narrowing as the setters above.
       */
      @Override
      public GetBlukiisInfo set(String parameterName, Object value) {
        return (GetBlukiisInfo) super.set(parameterName, value);
      }
    }
    /**
     * Create a request for the method "mobileClientApi.getBlukiisInfoV2".
     *
     * This request holds the parameters needed by the mobileclient server.  After setting any
     * optional parameters, call the {@link GetBlukiisInfoV2#execute()} method to invoke the remote
     * operation.
     *
     * @param content the {@link GetBlukiisInfoData}
     * @return the request
     */
    public GetBlukiisInfoV2 getBlukiisInfoV2(GetBlukiisInfoData content) throws IOException {
      // Same rule as getBlukiisInfo: initialize must follow construction before the request is
      // handed out.
      GetBlukiisInfoV2 result = new GetBlukiisInfoV2(content);
      initialize(result);
      return result;
    }

    /**
     * Same request body type as GetBlukiisInfo, but the reply is parsed as WelnovanInfoCollection.
     */
    public class GetBlukiisInfoV2 extends MobileclientRequest<WelnovanInfoCollection> {

      private static final String REST_PATH = "getBlukiisInfoV2";

      /**
       * Create a request for the method "mobileClientApi.getBlukiisInfoV2".
       *
       * This request holds the parameters needed by the mobileclient server.  After setting any
       * optional parameters, call the {@link GetBlukiisInfoV2#execute()} method to invoke the remote
       * operation. <p> {@link Mobileclient#initialize(AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link GetBlukiisInfoData}
       */
      protected GetBlukiisInfoV2(GetBlukiisInfoData content) {
        // The response class passed here decides what execute() returns.
        super(Mobileclient.this, "POST", REST_PATH, content, WelnovanInfoCollection.class);
      }

      @Override
      public GetBlukiisInfoV2 setAlt(java.lang.String alt) {
        return (GetBlukiisInfoV2) super.setAlt(alt);
      }

      @Override
      public GetBlukiisInfoV2 setFields(java.lang.String fields) {
        return (GetBlukiisInfoV2) super.setFields(fields);
      }

      @Override
      public GetBlukiisInfoV2 setKey(java.lang.String key) {
        return (GetBlukiisInfoV2) super.setKey(key);
      }

      @Override
      public GetBlukiisInfoV2 setOauthToken(java.lang.String oauthToken) {
        return (GetBlukiisInfoV2) super.setOauthToken(oauthToken);
      }

      @Override
      public GetBlukiisInfoV2 setPrettyPrint(java.lang.Boolean prettyPrint) {
        return (GetBlukiisInfoV2) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public GetBlukiisInfoV2 setQuotaUser(java.lang.String quotaUser) {
        return (GetBlukiisInfoV2) super.setQuotaUser(quotaUser);
      }

      @Override
      public GetBlukiisInfoV2 setUserIp(java.lang.String userIp) {
        return (GetBlukiisInfoV2) super.setUserIp(userIp);
      }

      @Override
      public GetBlukiisInfoV2 set(String parameterName, Object value) {
        return (GetBlukiisInfoV2) super.set(parameterName, value);
      }
    }
    /**
     * Create a request for the method "mobileClientApi.getInfoBundles".
     *
     * This request holds the parameters needed by the mobileclient server.  After setting any
     * optional parameters, call the {@link GetInfoBundles#execute()} method to invoke the remote
     * operation.
     *
     * @param content the {@link GetInfoBundlesData}
     * @return the request
     */
    public GetInfoBundles getInfoBundles(GetInfoBundlesData content) throws IOException {
      GetInfoBundles result = new GetInfoBundles(content);
      // Applies client-wide settings before the caller can override them.
      initialize(result);
      return result;
    }

    /**
     * Parses the reply as InfoBundleCollection.
     */
    public class GetInfoBundles extends MobileclientRequest<InfoBundleCollection> {

      private static final String REST_PATH = "getInfoBundles";

      /**
       * Create a request for the method "mobileClientApi.getInfoBundles".
       *
       * This request holds the parameters needed by the mobileclient server.  After setting any
       * optional parameters, call the {@link GetInfoBundles#execute()} method to invoke the remote
       * operation. <p> {@link Mobileclient#initialize(AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link GetInfoBundlesData}
       */
      protected GetInfoBundles(GetInfoBundlesData content) {
        // POST with the GetInfoBundlesData body to the "getInfoBundles" path.
        super(Mobileclient.this, "POST", REST_PATH, content, InfoBundleCollection.class);
      }

      @Override
      public GetInfoBundles setAlt(java.lang.String alt) {
        return (GetInfoBundles) super.setAlt(alt);
      }

      @Override
      public GetInfoBundles setFields(java.lang.String fields) {
        return (GetInfoBundles) super.setFields(fields);
      }

      @Override
      public GetInfoBundles setKey(java.lang.String key) {
        return (GetInfoBundles) super.setKey(key);
      }

      @Override
      public GetInfoBundles setOauthToken(java.lang.String oauthToken) {
        return (GetInfoBundles) super.setOauthToken(oauthToken);
      }

      @Override
      public GetInfoBundles setPrettyPrint(java.lang.Boolean prettyPrint) {
        return (GetInfoBundles) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public GetInfoBundles setQuotaUser(java.lang.String quotaUser) {
        return (GetInfoBundles) super.setQuotaUser(quotaUser);
      }

      @Override
      public GetInfoBundles setUserIp(java.lang.String userIp) {
        return (GetInfoBundles) super.setUserIp(userIp);
      }

      @Override
      public GetInfoBundles set(String parameterName, Object value) {
        return (GetInfoBundles) super.set(parameterName, value);
      }
    }
    /**
     * Create a request for the method "mobileClientApi.reportInfoClick".
     *
     * This request holds the parameters needed by the mobileclient server.  After setting any
     * optional parameters, call the {@link ReportInfoClick#execute()} method to invoke the remote
     * operation.
     *
     * @param content the {@link ReportInfoStatisticData}
     * @return the request
     */
    public ReportInfoClick reportInfoClick(ReportInfoStatisticData content) throws IOException {
      // ReportInfoClick and ReportInfoStatistic both take ReportInfoStatisticData but post to
      // different paths.
      ReportInfoClick result = new ReportInfoClick(content);
      initialize(result);
      return result;
    }

    /**
     * Void response class: nothing is parsed from the reply, so execute() yields null. Success or
     * an exception is all a caller learns.
     */
    public class ReportInfoClick extends MobileclientRequest<Void> {

      private static final String REST_PATH = "reportInfoClick";

      /**
       * Create a request for the method "mobileClientApi.reportInfoClick".
       *
       * This request holds the parameters needed by the mobileclient server.  After setting any
       * optional parameters, call the {@link ReportInfoClick#execute()} method to invoke the remote
       * operation. <p> {@link Mobileclient#initialize(AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link ReportInfoStatisticData}
       */
      protected ReportInfoClick(ReportInfoStatisticData content) {
        // The same body type as ReportInfoStatistic is sent to "reportInfoClick".
        super(Mobileclient.this, "POST", REST_PATH, content, Void.class);
      }

      @Override
      public ReportInfoClick setAlt(java.lang.String alt) {
        return (ReportInfoClick) super.setAlt(alt);
      }

      @Override
      public ReportInfoClick setFields(java.lang.String fields) {
        return (ReportInfoClick) super.setFields(fields);
      }

      @Override
      public ReportInfoClick setKey(java.lang.String key) {
        return (ReportInfoClick) super.setKey(key);
      }

      @Override
      public ReportInfoClick setOauthToken(java.lang.String oauthToken) {
        return (ReportInfoClick) super.setOauthToken(oauthToken);
      }

      @Override
      public ReportInfoClick setPrettyPrint(java.lang.Boolean prettyPrint) {
        return (ReportInfoClick) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public ReportInfoClick setQuotaUser(java.lang.String quotaUser) {
        return (ReportInfoClick) super.setQuotaUser(quotaUser);
      }

      @Override
      public ReportInfoClick setUserIp(java.lang.String userIp) {
        return (ReportInfoClick) super.setUserIp(userIp);
      }

      @Override
      public ReportInfoClick set(String parameterName, Object value) {
        return (ReportInfoClick) super.set(parameterName, value);
      }
    }
    /**
     * Create a request for the method "mobileClientApi.reportInfoPoint".
     *
     * This request holds the parameters needed by the mobileclient server.  After setting any
     * optional parameters, call the {@link ReportInfoPoint#execute()} method to invoke the remote
     * operation.
     *
     * @param content the {@link ReportInfoPointData}
     * @return the request
     */
    public ReportInfoPoint reportInfoPoint(ReportInfoPointData content) throws IOException {
      ReportInfoPoint result = new ReportInfoPoint(content);
      initialize(result);
      return result;
    }

    /**
     * ReportInfoPoint and ReportInfoPointV2 share ReportInfoPointData and a Void response; only
     * the REST path differs.
     */
    public class ReportInfoPoint extends MobileclientRequest<Void> {

      private static final String REST_PATH = "reportInfoPoint";

      /**
       * Create a request for the method "mobileClientApi.reportInfoPoint".
       *
       * This request holds the parameters needed by the mobileclient server.  After setting any
       * optional parameters, call the {@link ReportInfoPoint#execute()} method to invoke the remote
       * operation. <p> {@link Mobileclient#initialize(AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link ReportInfoPointData}
       */
      protected ReportInfoPoint(ReportInfoPointData content) {
        super(Mobileclient.this, "POST", REST_PATH, content, Void.class);
      }

      @Override
      public ReportInfoPoint setAlt(java.lang.String alt) {
        return (ReportInfoPoint) super.setAlt(alt);
      }

      @Override
      public ReportInfoPoint setFields(java.lang.String fields) {
        return (ReportInfoPoint) super.setFields(fields);
      }

      @Override
      public ReportInfoPoint setKey(java.lang.String key) {
        return (ReportInfoPoint) super.setKey(key);
      }

      @Override
      public ReportInfoPoint setOauthToken(java.lang.String oauthToken) {
        return (ReportInfoPoint) super.setOauthToken(oauthToken);
      }

      @Override
      public ReportInfoPoint setPrettyPrint(java.lang.Boolean prettyPrint) {
        return (ReportInfoPoint) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public ReportInfoPoint setQuotaUser(java.lang.String quotaUser) {
        return (ReportInfoPoint) super.setQuotaUser(quotaUser);
      }

      @Override
      public ReportInfoPoint setUserIp(java.lang.String userIp) {
        return (ReportInfoPoint) super.setUserIp(userIp);
      }

      @Override
      public ReportInfoPoint set(String parameterName, Object value) {
        return (ReportInfoPoint) super.set(parameterName, value);
      }
    }
    /**
     * Create a request for the method "mobileClientApi.reportInfoPointV2".
     *
     * This request holds the parameters needed by the mobileclient server.  After setting any
     * optional parameters, call the {@link ReportInfoPointV2#execute()} method to invoke the remote
     * operation.
     *
     * @param content the {@link ReportInfoPointData}
     * @return the request
     */
    public ReportInfoPointV2 reportInfoPointV2(ReportInfoPointData content) throws IOException {
      ReportInfoPointV2 result = new ReportInfoPointV2(content);
      initialize(result);
      return result;
    }

    public class ReportInfoPointV2 extends MobileclientRequest<Void> {

      /**
       * Only this path distinguishes the request from ReportInfoPoint.
       */
      private static final String REST_PATH = "reportInfoPointV2";

      /**
       * Create a request for the method "mobileClientApi.reportInfoPointV2".
       *
       * This request holds the parameters needed by the mobileclient server.  After setting any
       * optional parameters, call the {@link ReportInfoPointV2#execute()} method to invoke the
       * remote operation. <p> {@link Mobileclient#initialize(AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link ReportInfoPointData}
       */
      protected ReportInfoPointV2(ReportInfoPointData content) {
        super(Mobileclient.this, "POST", REST_PATH, content, Void.class);
      }

      @Override
      public ReportInfoPointV2 setAlt(java.lang.String alt) {
        return (ReportInfoPointV2) super.setAlt(alt);
      }

      @Override
      public ReportInfoPointV2 setFields(java.lang.String fields) {
        return (ReportInfoPointV2) super.setFields(fields);
      }

      @Override
      public ReportInfoPointV2 setKey(java.lang.String key) {
        return (ReportInfoPointV2) super.setKey(key);
      }

      @Override
      public ReportInfoPointV2 setOauthToken(java.lang.String oauthToken) {
        return (ReportInfoPointV2) super.setOauthToken(oauthToken);
      }

      @Override
      public ReportInfoPointV2 setPrettyPrint(java.lang.Boolean prettyPrint) {
        return (ReportInfoPointV2) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public ReportInfoPointV2 setQuotaUser(java.lang.String quotaUser) {
        return (ReportInfoPointV2) super.setQuotaUser(quotaUser);
      }

      @Override
      public ReportInfoPointV2 setUserIp(java.lang.String userIp) {
        return (ReportInfoPointV2) super.setUserIp(userIp);
      }

      @Override
      public ReportInfoPointV2 set(String parameterName, Object value) {
        return (ReportInfoPointV2) super.set(parameterName, value);
      }
    }
    /**
     * Create a request for the method "mobileClientApi.reportInfoStatistic".
     *
     * This request holds the parameters needed by the mobileclient server.  After setting any
     * optional parameters, call the {@link ReportInfoStatistic#execute()} method to invoke the
     * remote operation.
     *
     * @param content the {@link ReportInfoStatisticData}
     * @return the request
     */
    public ReportInfoStatistic reportInfoStatistic(ReportInfoStatisticData content) throws IOException {
      ReportInfoStatistic result = new ReportInfoStatistic(content);
      initialize(result);
      return result;
    }

    /**
     * Posts ReportInfoStatisticData with a Void response, like ReportInfoClick but to
     * "reportInfoStatistic".
     */
    public class ReportInfoStatistic extends MobileclientRequest<Void> {

      private static final String REST_PATH = "reportInfoStatistic";

      /**
       * Create a request for the method "mobileClientApi.reportInfoStatistic".
       *
       * This request holds the parameters needed by the mobileclient server.  After setting any
       * optional parameters, call the {@link ReportInfoStatistic#execute()} method to invoke the
       * remote operation. <p> {@link Mobileclient#initialize(AbstractGoogleClientRequest)}
       * must be called to initialize this instance immediately after invoking the constructor. </p>
       *
       * @param content the {@link ReportInfoStatisticData}
       */
      protected ReportInfoStatistic(ReportInfoStatisticData content) {
        super(Mobileclient.this, "POST", REST_PATH, content, Void.class);
      }

      @Override
      public ReportInfoStatistic setAlt(java.lang.String alt) {
        return (ReportInfoStatistic) super.setAlt(alt);
      }

      @Override
      public ReportInfoStatistic setFields(java.lang.String fields) {
        return (ReportInfoStatistic) super.setFields(fields);
      }

      @Override
      public ReportInfoStatistic setKey(java.lang.String key) {
        return (ReportInfoStatistic) super.setKey(key);
      }

      @Override
      public ReportInfoStatistic setOauthToken(java.lang.String oauthToken) {
        return (ReportInfoStatistic) super.setOauthToken(oauthToken);
      }

      @Override
      public ReportInfoStatistic setPrettyPrint(java.lang.Boolean prettyPrint) {
        return (ReportInfoStatistic) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public ReportInfoStatistic setQuotaUser(java.lang.String quotaUser) {
        return (ReportInfoStatistic) super.setQuotaUser(quotaUser);
      }

      @Override
      public ReportInfoStatistic setUserIp(java.lang.String userIp) {
        return (ReportInfoStatistic) super.setUserIp(userIp);
      }

      @Override
      public ReportInfoStatistic set(String parameterName, Object value) {
        return (ReportInfoStatistic) super.set(parameterName, value);
      }
    }

  }

  /**
   * Builder for {@link Mobileclient}.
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
      // The final false turns off the legacy data wrapper, so JSON bodies are used as they are
      // rather than nested under a "data" key.
      super(
          transport,
          jsonFactory,
          DEFAULT_ROOT_URL,
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
      // Set after super() because that constructor takes no batch path. A later setBatchPath call
      // still replaces it.
      setBatchPath(DEFAULT_BATCH_PATH);
    }

    /** Builds a new instance of {@link Mobileclient}. */
    @Override
    public Mobileclient build() {
      // Each call creates a new client from the builder's current settings.
      return new Mobileclient(this);
    }

    /**
     * Narrows the return type so chained builder calls keep Builder. The cast holds because the
     * superclass setters return this.
     */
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
     * Set the {@link MobileclientRequestInitializer}.
     */
    public Builder setMobileclientRequestInitializer(
        MobileclientRequestInitializer mobileclientRequestInitializer) {
      // Stores into the same slot as setGoogleClientRequestInitializer, so whichever is called
      // last wins. This overload only restricts the argument type.
      return (Builder) super.setGoogleClientRequestInitializer(mobileclientRequestInitializer);
    }

    @Override
    public Builder setGoogleClientRequestInitializer(
        GoogleClientRequestInitializer googleClientRequestInitializer) {
      return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
    }
  }
}
