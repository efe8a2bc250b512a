package com.appspot.welnovan_info_app_dev.mobileclient.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for GetBlukiisInfoData.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the mobileclient.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class GetBlukiisInfoData extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String appLabel;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String applicationId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<String> welnovanIds;

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<WelnovanRequestInfo> blukiis;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String deviceId;
  static {
    // reference the element class of the blukiis list
    Data.nullOf(WelnovanRequestInfo.class);
  }

  /**
   * @return value or {@code null} for none
   */
  public String getAppLabel() {
    // Each field is independent; nothing here enforces that any of them are set before sending.
    return appLabel;
  }

  /**
   * @param appLabel appLabel or {@code null} for none
   */
  public GetBlukiisInfoData setAppLabel(String appLabel) {
    this.appLabel = appLabel;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getApplicationId() {
    return applicationId;
  }

  /**
   * @param applicationId applicationId or {@code null} for none
   */
  public GetBlukiisInfoData setApplicationId(String applicationId) {
    // No validation is done; an empty or null id is stored unchanged.
    this.applicationId = applicationId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public List<String> getWelnovanIds() {
    // welnovanIds and blukiis are separate fields and are never kept in step; filling one does not
    // fill the other.
    return welnovanIds;
  }

  /**
   * @param welnovanIds welnovanIds or {@code null} for none
   */
  public GetBlukiisInfoData setWelnovanIds(List<String> welnovanIds) {
    // Stores the given list reference, so later changes by the caller show up in this object.
    this.welnovanIds = welnovanIds;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public List<WelnovanRequestInfo> getBlukiis() {
    return blukiis;
  }

  /**
   * @param blukiis blukiis or {@code null} for none
   */
  public GetBlukiisInfoData setBlukiis(List<WelnovanRequestInfo> blukiis) {
    // A null list means the field is absent, while an empty list is kept as a present but empty
    // field.
    this.blukiis = blukiis;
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
  public GetBlukiisInfoData setDeviceId(String deviceId) {
    // Stores the value unchanged, including null.
    this.deviceId = deviceId;
    return this;
  }

  @Override
  public GetBlukiisInfoData set(String fieldName, Object value) {
    // Narrows the inherited generic setter's return type so chained calls keep GetBlukiisInfoData.
    return (GetBlukiisInfoData) super.set(fieldName, value);
  }

  @Override
  public GetBlukiisInfoData clone() {
    // The cast holds because the class is final and clone keeps the runtime class.
    return (GetBlukiisInfoData) super.clone();
  }

}
