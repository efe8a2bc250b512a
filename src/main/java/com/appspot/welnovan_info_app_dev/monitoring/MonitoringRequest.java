package com.appspot.welnovan_info_app_dev.monitoring;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.util.Key;

/**
 * Base class for all monitoring requests.
 */
public abstract class MonitoringRequest<T> extends AbstractGoogleJsonClientRequest<T> {

  /**
   * @param client Google client
   * @param method HTTP Method
   * @param uriTemplate URI template for the path relative to the base URL
   * @param content A POJO that can be serialized into JSON or {@code null} for none
   * @param responseClass response class to parse into
   */
  public MonitoringRequest(Monitoring client, String method, String uriTemplate, Object content,
      Class<T> responseClass) {
    // content may be null for a request without a body. responseClass decides what execute()
    // parses the reply into.
    super(client, method, uriTemplate, content, responseClass);
  }

  @Key
  private String alt;

  /** Selector specifying which fields to include in a partial response. */
  @Key
  private String fields;

  /** API key. */
  @Key
  private String key;

  /** OAuth 2.0 token for the current user. */
  @Key("oauth_token")
  private String oauthToken;

  /** Returns response with indentations and line breaks. */
  @Key
  private Boolean prettyPrint;

  /**
   * Like the other parameters, quotaUser is omitted from the request while it is null.
   */
  @Key
  private String quotaUser;

  /** IP address of the site where the request originates. */
  @Key
  private String userIp;

  public String getAlt() {
    return alt;
  }

  public MonitoringRequest<T> setAlt(String alt) {
    this.alt = alt;
    return this;
  }

  /** Selector specifying which fields to include in a partial response.
   */
  public String getFields() {
    return fields;
  }

  /** Selector specifying which fields to include in a partial response.
   */
  public MonitoringRequest<T> setFields(String fields) {
    this.fields = fields;
    return this;
  }

  /** API key.
   */
  public String getKey() {
    return key;
  }

  /** API key.
   */
  public MonitoringRequest<T> setKey(String key) {
    this.key = key;
    return this;
  }

  /** OAuth 2.0 token for the current user.
   */
  public String getOauthToken() {
    return oauthToken;
  }

  /** OAuth 2.0 token for the current user.
   */
  public MonitoringRequest<T> setOauthToken(String oauthToken) {
    // The wire name of this parameter is "oauth_token", fixed by its @Key value rather than by the
    // field name.
    this.oauthToken = oauthToken;
    return this;
  }

  /** Returns response with indentations and line breaks.
   */
  public Boolean getPrettyPrint() {
    return prettyPrint;
  }

  /** Returns response with indentations and line breaks.
   */
  public MonitoringRequest<T> setPrettyPrint(Boolean prettyPrint) {
    this.prettyPrint = prettyPrint;
    return this;
  }

  public String getQuotaUser() {
    return quotaUser;
  }

  public MonitoringRequest<T> setQuotaUser(String quotaUser) {
    this.quotaUser = quotaUser;
    return this;
  }

  /** IP address of the site where the request originates.
   */
  public String getUserIp() {
    return userIp;
  }

  /** IP address of the site where the request originates.
   */
  public MonitoringRequest<T> setUserIp(String userIp) {
    this.userIp = userIp;
    return this;
  }

  /**
   * This cast cannot fail, because the only constructor accepts a Monitoring client.
   */
  @Override
  public final Monitoring getAbstractGoogleClient() {
    return (Monitoring) super.getAbstractGoogleClient();
  }

  /**
   * These overrides only narrow the return type, so library-level setters chain with the typed
   * parameter setters.
   */
  @Override
  public MonitoringRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    return (MonitoringRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  @Override
  public MonitoringRequest<T> setRequestHeaders(HttpHeaders headers) {
    return (MonitoringRequest<T>) super.setRequestHeaders(headers);
  }

  @Override
  public MonitoringRequest<T> set(String parameterName, Object value) {
    return (MonitoringRequest<T>) super.set(parameterName, value);
  }
}
