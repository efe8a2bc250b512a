package com.appspot.welnovan_info_app_dev.devices;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.util.Key;

/**
 * Devices request.
 */
public abstract class DevicesRequest<T> extends AbstractGoogleJsonClientRequest<T> {

  /**
   * @param client Google client
   * @param requestMethod HTTP Method
   * @param uriTemplate URI template for the path relative to the base URL
   * @param content A POJO that can be serialized into JSON or {@code null} for none
   * @param responseClass response class to parse into
   */
  public DevicesRequest(Devices client, String requestMethod, String uriTemplate,
      Object content, Class<T> responseClass) {
    // The constructor takes only a Devices client, which is what lets getAbstractGoogleClient cast
    // without checking.
    super(client, requestMethod, uriTemplate, content, responseClass);
  }

  @Key
  private String alt;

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

  /** An opaque string that represents a user for quota purposes. */
  @Key
  private String quotaUser;

  @Key
  private String userIp;

  public String getAlt() {
    return alt;
  }

  /**
   * Each setter stores the value and returns this; the overrides in concrete requests narrow the
   * return type so chained calls keep the subtype.
   */
  public DevicesRequest<T> setAlt(String alt) {
    this.alt = alt;
    return this;
  }

  public String getFields() {
    return fields;
  }

  public DevicesRequest<T> setFields(String fields) {
    this.fields = fields;
    return this;
  }

  /**
   * API key.
   */
  public String getKey() {
    return key;
  }

  /**
   * API key.
   */
  public DevicesRequest<T> setKey(String key) {
    this.key = key;
    return this;
  }

  /**
   * OAuth 2.0 token for the current user.
   */
  public String getOauthToken() {
    return oauthToken;
  }

  /**
   * OAuth 2.0 token for the current user.
   */
  public DevicesRequest<T> setOauthToken(String oauthToken) {
    this.oauthToken = oauthToken;
    return this;
  }

  /**
   * Returns response with indentations and line breaks.
   */
  public Boolean getPrettyPrint() {
    return prettyPrint;
  }

  /**
   * Returns response with indentations and line breaks.
   */
  public DevicesRequest<T> setPrettyPrint(Boolean prettyPrint) {
    this.prettyPrint = prettyPrint;
    return this;
  }

  /**
   * An opaque string that represents a user for quota purposes.
   */
  public String getQuotaUser() {
    return quotaUser;
  }

  /**
   * An opaque string that represents a user for quota purposes.
   */
  public DevicesRequest<T> setQuotaUser(String quotaUser) {
    this.quotaUser = quotaUser;
    return this;
  }

  public String getUserIp() {
    return userIp;
  }

  public DevicesRequest<T> setUserIp(String userIp) {
    this.userIp = userIp;
    return this;
  }

  @Override
  public final Devices getAbstractGoogleClient() {
    // Final so every request reports the Devices client it was built with; the cast holds because
    // the constructor accepts nothing else.
    return (Devices) super.getAbstractGoogleClient();
  }

  @Override
  public DevicesRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    return (DevicesRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  @Override
  public DevicesRequest<T> setRequestHeaders(HttpHeaders headers) {
    return (DevicesRequest<T>) super.setRequestHeaders(headers);
  }

  @Override
  public DevicesRequest<T> set(String parameterName, Object value) {
    return (DevicesRequest<T>) super.set(parameterName, value);
  }
}
