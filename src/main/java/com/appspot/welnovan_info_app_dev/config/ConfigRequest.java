package com.appspot.welnovan_info_app_dev.config;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.util.Key;

/**
 * Common base type for all Config API requests. Subclasses for specific methods provide
 * convenience methods for setting each method parameter.
 *
 * @param <T> type of the response
 */
public abstract class ConfigRequest<T> extends AbstractGoogleJsonClientRequest<T> {

  /**
   * @param client Google client
   * @param method HTTP Method
   * @param uriTemplate URI template for the path relative to the base URL
   * @param content A POJO that can be serialized into JSON or {@code null} for none
   * @param responseClass response class to parse into
   */
  public ConfigRequest(Config client, String method, String uriTemplate, Object content, Class<T> responseClass) {
    // The client parameter is typed as Config. This is what keeps the cast in
    // getAbstractGoogleClient valid.
    super(client, method, uriTemplate, content, responseClass);
  }

  /** Format of the response. */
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

  /** Quota user. */
  @Key
  private String quotaUser;

  /** IP address of the site where the request originates. */
  @Key
  private String userIp;

  /** Format of the response. */
  public String getAlt() {
    return alt;
  }

  /** Format of the response. */
  public ConfigRequest<T> setAlt(String alt) {
    // A null value, the default for all of these fields, leaves the parameter out of the request
    // entirely.
    this.alt = alt;
    return this;
  }

  /** Selector specifying which fields to include in a partial response. */
  public String getFields() {
    return fields;
  }

  /** Selector specifying which fields to include in a partial response. */
  public ConfigRequest<T> setFields(String fields) {
    this.fields = fields;
    return this;
  }

  /** API key. */
  public String getKey() {
    return key;
  }

  /** API key. */
  public ConfigRequest<T> setKey(String key) {
    this.key = key;
    return this;
  }

  /** OAuth 2.0 token for the current user. */
  public String getOauthToken() {
    return oauthToken;
  }

  /** OAuth 2.0 token for the current user. */
  public ConfigRequest<T> setOauthToken(String oauthToken) {
    // The stored value goes out under the name oauth_token, per the @Key on the field, not as
    // oauthToken.
    this.oauthToken = oauthToken;
    return this;
  }

  /** Returns response with indentations and line breaks. */
  public Boolean getPrettyPrint() {
    return prettyPrint;
  }

  /** Returns response with indentations and line breaks. */
  public ConfigRequest<T> setPrettyPrint(Boolean prettyPrint) {
    this.prettyPrint = prettyPrint;
    return this;
  }

  /** Quota user. */
  public String getQuotaUser() {
    return quotaUser;
  }

  /** Quota user. */
  public ConfigRequest<T> setQuotaUser(String quotaUser) {
    this.quotaUser = quotaUser;
    return this;
  }

  /** IP address of the site where the request originates. */
  public String getUserIp() {
    return userIp;
  }

  /** IP address of the site where the request originates. */
  public ConfigRequest<T> setUserIp(String userIp) {
    this.userIp = userIp;
    return this;
  }

  @Override
  public final Config getAbstractGoogleClient() {
    // The cast holds because the only constructor accepts a Config. The method is final so
    // subclasses cannot return another client type.
    return (Config) super.getAbstractGoogleClient();
  }

  @Override
  public ConfigRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    // These overrides only narrow the return type, so chained calls keep ConfigRequest methods
    // available.
    return (ConfigRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  @Override
  public ConfigRequest<T> setRequestHeaders(HttpHeaders headers) {
    return (ConfigRequest<T>) super.setRequestHeaders(headers);
  }

  @Override
  public ConfigRequest<T> set(String parameterName, Object value) {
    // Adds or replaces a parameter by name. An undeclared name is still sent with the request.
    return (ConfigRequest<T>) super.set(parameterName, value);
  }
}
