package com.appspot.welnovan_info_app_dev.auth.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Model definition for TokenData.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the auth.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class TokenData extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String expireDate;

  /**
   * The value may be {@code null}.
   */
  @Key @JsonString
  private Long expires;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String role;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String token;

  /**
   * @return value or {@code null} for none
   */
  public String getExpireDate() {
    return expireDate;
  }

  /**
   * @param expireDate expireDate or {@code null} for none
   */
  public TokenData setExpireDate(String expireDate) {
    this.expireDate = expireDate;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getExpires() {
    return expires;
  }

  /**
   * @param expires expires or {@code null} for none
   */
  public TokenData setExpires(Long expires) {
    // The field is annotated @JsonString, so this Long is written and read as a quoted JSON
    // string. For example, 3600 goes on the wire as "3600", not as a bare number.
    this.expires = expires;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getRole() {
    return role;
  }

  /**
   * @param role role or {@code null} for none
   */
  public TokenData setRole(String role) {
    this.role = role;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getToken() {
    return token;
  }

  /**
   * @param token token or {@code null} for none
   */
  public TokenData setToken(String token) {
    this.token = token;
    return this;
  }

  @Override
  public TokenData set(String fieldName, Object value) {
    // GenericJson.set returns this same instance, so the cast holds. The override keeps chained
    // calls typed as TokenData.
    return (TokenData) super.set(fieldName, value);
  }

  @Override
  public TokenData clone() {
    // The covariant return gives callers a TokenData copy without casting. The cast holds because
    // GenericJson.clone keeps the runtime class.
    return (TokenData) super.clone();
  }

}
