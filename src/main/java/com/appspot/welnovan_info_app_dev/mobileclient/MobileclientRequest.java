package com.appspot.welnovan_info_app_dev.mobileclient;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.util.Key;

/**
 * Mobileclient request.
 */
public abstract class MobileclientRequest<T> extends AbstractGoogleJsonClientRequest<T> {

  /**
   * @param client Google client
   * @param method HTTP method
   * @param uriTemplate URI template for the path relative to the base URL
   * @param content A POJO that can be serialized into JSON or {@code null} for none
   * @param responseClass response class to parse into
   */
  public MobileclientRequest(Mobileclient client, String method, String uriTemplate,
      Object content, Class<T> responseClass) {
    // content may be null for a request without a body. responseClass decides what execute()
    // parses into.
    super(client, method, uriTemplate, content, responseClass);
  }

  /** Data format for the response. */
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

  /** Available to use for quota purposes for server-side applications. */
  @Key
  private String quotaUser;

  /** IP address of the site where the request originates. */
  @Key
  private String userIp;

  /** Data format for the response.
   */
  public String getAlt() {
    return alt;
  }

  /** Data format for the response. */
  public MobileclientRequest<T> setAlt(String alt) {
    // Each @Key field is sent as a query parameter named after the field.
    this.alt = alt;
    return this;
  }

  /** Selector specifying which fields to include in a partial response.
   */
  public String getFields() {
    return fields;
  }

  /** Selector specifying which fields to include in a partial response. */
  public MobileclientRequest<T> setFields(String fields) {
    this.fields = fields;
    return this;
  }

  /** API key.
   */
  public String getKey() {
    return key;
  }

  /** API key. */
  public MobileclientRequest<T> setKey(String key) {
    this.key = key;
    return this;
  }

  /** OAuth 2.0 token for the current user.
   */
  public String getOauthToken() {
    return oauthToken;
  }

  /** OAuth 2.0 token for the current user. */
  public MobileclientRequest<T> setOauthToken(String oauthToken) {
    // Sent under the name oauth_token, as given in its @Key value, not as oauthToken.
    this.oauthToken = oauthToken;
    return this;
  }

  /** Returns response with indentations and line breaks.
   */
  public Boolean getPrettyPrint() {
    return prettyPrint;
  }

  /** Returns response with indentations and line breaks. */
  public MobileclientRequest<T> setPrettyPrint(Boolean prettyPrint) {
    this.prettyPrint = prettyPrint;
    return this;
  }

  /** Available to use for quota purposes for server-side applications.
   */
  public String getQuotaUser() {
    return quotaUser;
  }

  /** Available to use for quota purposes for server-side applications. */
  public MobileclientRequest<T> setQuotaUser(String quotaUser) {
    this.quotaUser = quotaUser;
    return this;
  }

  /** IP address of the site where the request originates.
   */
  public String getUserIp() {
    return userIp;
  }

  /** IP address of the site where the request originates. */
  public MobileclientRequest<T> setUserIp(String userIp) {
    this.userIp = userIp;
    return this;
  }

  @Override
  public final Mobileclient getAbstractGoogleClient() {
    // Final so subclasses cannot change it. The cast holds because the only constructor takes a
    // Mobileclient.
    return (Mobileclient) super.getAbstractGoogleClient();
  }

  @Override
  public MobileclientRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    // Narrowing only; the cast holds because the superclass returns this.
    return (MobileclientRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  @Override
  public MobileclientRequest<T> setRequestHeaders(HttpHeaders headers) {
    return (MobileclientRequest<T>) super.setRequestHeaders(headers);
  }

  @Override
  public MobileclientRequest<T> set(String parameterName, Object value) {
    // Same narrowing, for arbitrary query parameters.
    return (MobileclientRequest<T>) super.set(parameterName, value);
  }
}
