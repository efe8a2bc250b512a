package com.appspot.welnovan_info_app_dev.config.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

import com.google.api.client.json.JsonString;

/**
 * Model definition for GetWelnovanConfigurationsData.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
public final class GetWelnovanConfigurationsData extends GenericJson {

  /**
   * The value may be set to {@code null}.
   */
  @Key
  private List<String> welnovanIds;

  /**
   * The value may be set to {@code null}.
   */
  @Key
  private Boolean onlyStatus;

  /**
   * The value may be set to {@code null}.
   */
  @Key
  @JsonString
  private Long timeStamp;

  /**
   * @return value or {@code null} for none
   */
  public List<String> getWelnovanIds() {
    // Null when absent; the stored list is returned, not a copy.
    return welnovanIds;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getOnlyStatus() {
    return onlyStatus;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getTimeStamp() {
    // Boxed so an absent time stamp is null rather than 0.
    return timeStamp;
  }

  /**
   * @param welnovanIds welnovanIds or {@code null} for none
   */
  public GetWelnovanConfigurationsData setWelnovanIds(List<String> welnovanIds) {
    // Stores the caller's list itself; edits made afterwards are visible here.
    this.welnovanIds = welnovanIds;
    return this;
  }

  /**
   * @param onlyStatus onlyStatus or {@code null} for none
   */
  public GetWelnovanConfigurationsData setOnlyStatus(Boolean onlyStatus) {
    this.onlyStatus = onlyStatus;
    return this;
  }

  /**
   * @param timeStamp timeStamp or {@code null} for none
   */
  public GetWelnovanConfigurationsData setTimeStamp(Long timeStamp) {
    this.timeStamp = timeStamp;
    return this;
  }

  @Override
  public GetWelnovanConfigurationsData set(String fieldName, Object value) {
    return (GetWelnovanConfigurationsData) super.set(fieldName, value);
  }

  @Override
  public GetWelnovanConfigurationsData clone() {
    return (GetWelnovanConfigurationsData) super.clone();
  }

}
