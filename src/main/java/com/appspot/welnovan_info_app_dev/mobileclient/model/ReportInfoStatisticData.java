package com.appspot.welnovan_info_app_dev.mobileclient.model;

import com.google.api.client.util.Key;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;

/**
 * Model definition for ReportInfoStatisticData.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the mobileclient.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class ReportInfoStatisticData extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String applicationId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String welnovanId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String deviceId;

  /**
   * The value may be {@code null}.
   */
  @Key @JsonString
  private Long timeStamp;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer type;

  /**
   * @return value or {@code null} for none
   */
  public String getApplicationId() {
    // As in the other model, each bare @Key field uses its own name as the JSON key, and all five
    // values may be null.
    return applicationId;
  }

  /**
   * @param applicationId applicationId or {@code null} for none
   */
  public ReportInfoStatisticData setApplicationId(String applicationId) {
    this.applicationId = applicationId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getWelnovanId() {
    return welnovanId;
  }

  /**
   * @param welnovanId welnovanId or {@code null} for none
   */
  public ReportInfoStatisticData setWelnovanId(String welnovanId) {
    // Setters do no checking and return this for chaining. Null clears the stored value.
    this.welnovanId = welnovanId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getDeviceId() {
    return deviceId;
  }

  /**
   * @param deviceId deviceId or {@code null} for none
   */
  public ReportInfoStatisticData setDeviceId(String deviceId) {
    this.deviceId = deviceId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getTimeStamp() {
    return timeStamp;
  }

  /**
   * @param timeStamp timeStamp or {@code null} for none
   */
  public ReportInfoStatisticData setTimeStamp(Long timeStamp) {
    this.timeStamp = timeStamp;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getType() {
    // No range is enforced for type: null and any int are accepted and passed through unchanged.
    return type;
  }

  /**
   * @param type type or {@code null} for none
   */
  public ReportInfoStatisticData setType(Integer type) {
    this.type = type;
    return this;
  }

  @Override
  public ReportInfoStatisticData set(String fieldName, Object value) {
    // This override narrows the return type only, so set(...) chains with the typed setters.
    return (ReportInfoStatisticData) super.set(fieldName, value);
  }

  @Override
  public ReportInfoStatisticData clone() {
    return (ReportInfoStatisticData) super.clone();
  }

}
