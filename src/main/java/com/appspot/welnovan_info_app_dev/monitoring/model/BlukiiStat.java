package com.appspot.welnovan_info_app_dev.monitoring.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Model definition for BlukiiStat: one beacon's battery and activity statistics.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the monitoring.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class BlukiiStat extends GenericJson {

  @Key @JsonString
  private Long activeTime;

  @Key
  private Integer batteryMV;

  @Key
  private Integer batteryPct;

  @Key @JsonString
  private Long timestamp;

  @Key
  private String welnovanId;

  public Long getActiveTime() {
    return activeTime;
  }

  public BlukiiStat setActiveTime(Long activeTime) {
    this.activeTime = activeTime;
    return this;
  }

  public Integer getBatteryMV() {
    return batteryMV;
  }

  public BlukiiStat setBatteryMV(Integer batteryMV) {
    this.batteryMV = batteryMV;
    return this;
  }

  public Integer getBatteryPct() {
    return batteryPct;
  }

  public BlukiiStat setBatteryPct(Integer batteryPct) {
    this.batteryPct = batteryPct;
    return this;
  }

  public Long getTimestamp() {
    return timestamp;
  }

  public BlukiiStat setTimestamp(Long timestamp) {
    this.timestamp = timestamp;
    return this;
  }

  public String getWelnovanId() {
    return welnovanId;
  }

  public BlukiiStat setWelnovanId(String welnovanId) {
    this.welnovanId = welnovanId;
    return this;
  }

  @Override
  public BlukiiStat set(String fieldName, Object value) {
    return (BlukiiStat) super.set(fieldName, value);
  }

  @Override
  public BlukiiStat clone() {
    return (BlukiiStat) super.clone();
  }
}
