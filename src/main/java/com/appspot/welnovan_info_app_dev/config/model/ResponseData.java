package com.appspot.welnovan_info_app_dev.config.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.Map;

/**
 * Model definition for ResponseData.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
public final class ResponseData extends GenericJson {
  /**
   * The value may be set to {@code null}.
   */
  @Key
  private Map<String, String> data;

  /**
   * The value may be set to {@code null}.
   */
  @Key
  private String status;

  /**
   * @return value or {@code null} for none
   */
  public Map<String, String> getData() {
    // Returns the stored map itself; null when no data was set.
    return data;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getStatus() {
    // Null when no status was set; callers must check before comparing.
    return status;
  }

  /**
   * @param data data or {@code null} for none
   */
  public ResponseData setData(Map<String, String> data) {
    this.data = data;
    return this;
  }

  /**
   * @param status status or {@code null} for none
   */
  public ResponseData setStatus(String status) {
    this.status = status;
    return this;
  }

  @Override
  public ResponseData set(String fieldName, Object value) {
    return (ResponseData) super.set(fieldName, value);
  }

  @Override
  public ResponseData clone() {
    return (ResponseData) super.clone();
  }

}
