package com.appspot.welnovan_info_app_dev.config.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.Map;

import com.google.api.client.json.JsonString;

/**
 * Model definition for WelnovanConfiguration.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
public final class WelnovanConfiguration extends GenericJson {

  /**
   * The value may be set to {@code null}.
   */
  @Key
  private FirmwareIdentifier availableFirmware;

  /**
   * The value may be set to {@code null}.
   */
  @Key
  private Map<String, String> configData;

  /**
   * The value may be set to {@code null}.
   */
  @Key
  private Boolean configDataAvailable;

  /**
   * The value may be set to {@code null}.
   */
  @Key
  @JsonString
  private Long configDataModified;

  /**
   * The value may be set to {@code null}.
   */
  @Key
  private String description;

  /**
   * The value may be set to {@code null}.
   */
  @Key
  private Boolean deviceUpToDate;

  /**
   * The value may be set to {@code null}.
   */
  @Key
  private String id;

  /**
   * The value may be set to {@code null}.
   */
  @Key
  private Map<String, String> metaData;

  /**
   * The value may be set to {@code null}.
   */
  @Key
  private String orderCode;

  /**
   * The value may be set to {@code null}.
   */
  @Key
  private String type;

  /**
   * @return value or {@code null} for none
   */
  public FirmwareIdentifier getAvailableFirmware() {
    // The nested object is returned as stored, so changes to it show in this configuration too.
    return availableFirmware;
  }

  /**
   * @return value or {@code null} for none
   */
  public Map<String, String> getConfigData() {
    // Returns the stored map itself rather than a copy; edits by the caller change this object.
    return configData;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getConfigDataAvailable() {
    // Boolean has three states here, with null meaning absent; unboxing a null into boolean throws
    // NullPointerException.
    return configDataAvailable;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getConfigDataModified() {
    // Boxed so an absent value stays null and is not confused with 0.
    return configDataModified;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getDescription() {
    return description;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getDeviceUpToDate() {
    return deviceUpToDate;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getId() {
    return id;
  }

  /**
   * @return value or {@code null} for none
   */
  public Map<String, String> getMetaData() {
    return metaData;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getOrderCode() {
    return orderCode;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getType() {
    return type;
  }

  /**
   * @param availableFirmware availableFirmware or {@code null} for none
   */
  public WelnovanConfiguration setAvailableFirmware(FirmwareIdentifier availableFirmware) {
    this.availableFirmware = availableFirmware;
    return this;
  }

  /**
   * @param configData configData or {@code null} for none
   */
  public WelnovanConfiguration setConfigData(Map<String, String> configData) {
    // Keeps the caller's map reference; later edits to that map show through.
    this.configData = configData;
    return this;
  }

  /**
   * @param configDataAvailable configDataAvailable or {@code null} for none
   */
  public WelnovanConfiguration setConfigDataAvailable(Boolean configDataAvailable) {
    this.configDataAvailable = configDataAvailable;
    return this;
  }

  /**
   * @param configDataModified configDataModified or {@code null} for none
   */
  public WelnovanConfiguration setConfigDataModified(Long configDataModified) {
    this.configDataModified = configDataModified;
    return this;
  }

  /**
   * @param description description or {@code null} for none
   */
  public WelnovanConfiguration setDescription(String description) {
    this.description = description;
    return this;
  }

  /**
   * @param deviceUpToDate deviceUpToDate or {@code null} for none
   */
  public WelnovanConfiguration setDeviceUpToDate(Boolean deviceUpToDate) {
    this.deviceUpToDate = deviceUpToDate;
    return this;
  }

  /**
   * @param id id or {@code null} for none
   */
  public WelnovanConfiguration setId(String id) {
    this.id = id;
    return this;
  }

  /**
   * @param metaData metaData or {@code null} for none
   */
  public WelnovanConfiguration setMetaData(Map<String, String> metaData) {
    this.metaData = metaData;
    return this;
  }

  /**
   * @param orderCode orderCode or {@code null} for none
   */
  public WelnovanConfiguration setOrderCode(String orderCode) {
    this.orderCode = orderCode;
    return this;
  }

  /**
   * @param type type or {@code null} for none
   */
  public WelnovanConfiguration setType(String type) {
    this.type = type;
    return this;
  }

  @Override
  public WelnovanConfiguration set(String fieldName, Object value) {
    // Narrows the return type so chained calls stay on WelnovanConfiguration.
    return (WelnovanConfiguration) super.set(fieldName, value);
  }

  @Override
  public WelnovanConfiguration clone() {
    return (WelnovanConfiguration) super.clone();
  }

}
