package com.appspot.welnovan_info_app_dev.mobileclient.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import com.google.api.client.json.JsonString;

/**
 * Model definition for WelnovanRequestInfo.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the mobileclient.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class WelnovanRequestInfo extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String id;

  /**
   * The value may be {@code null}.
   */
  @Key
  @JsonString
  private Long timeStamp;

  /**
   * @return value or {@code null} for none
   */
  public String getId() {
    // Null means the id was not present; an empty string is a distinct value.
    return id;
  }

  /**
   * @param id id or {@code null} for none
   */
  public WelnovanRequestInfo setId(String id) {
    this.id = id;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getTimeStamp() {
    // Boxed Long so an absent time stamp stays null instead of turning into zero.
    return timeStamp;
  }

  /**
   * @param timeStamp timeStamp or {@code null} for none
   */
  public WelnovanRequestInfo setTimeStamp(Long timeStamp) {
    // Passing null clears the time stamp rather than setting it to zero.
    this.timeStamp = timeStamp;
    return this;
  }

  @Override
  public WelnovanRequestInfo set(String fieldName, Object value) {
    // Narrows the inherited generic setter's return type for chaining.
    return (WelnovanRequestInfo) super.set(fieldName, value);
  }

  @Override
  public WelnovanRequestInfo clone() {
    // The cast is valid because the class is final and the superclass clone keeps the runtime
    // class.
    return (WelnovanRequestInfo) super.clone();
  }

}
