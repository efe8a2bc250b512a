package com.appspot.welnovan_info_app_dev.devices.model;

import com.google.api.client.util.Key;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;

/**
 * Model definition for FirmwareDownloadData.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the devices.
 * </p>
 *
 */
public final class FirmwareDownloadData extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key @JsonString
  private Long downloadExpires;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String downloadUrl;

  /**
   * The value may be {@code null}.
   */
  @Key @JsonString
  private Long fileSize;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String firmwareId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String hardwareId;

  /**
   * @return value or {@code null} for none
   */
  public Long getDownloadExpires() {
    // Null means unset; there is no default, so check for null before unboxing to long.
    return downloadExpires;
  }

  /**
   * @param downloadExpires downloadExpires or {@code null} for none
   */
  public FirmwareDownloadData setDownloadExpires(Long downloadExpires) {
    // Returns this so the setters can be chained in one expression.
    this.downloadExpires = downloadExpires;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getDownloadUrl() {
    return downloadUrl;
  }

  /**
   * @param downloadUrl downloadUrl or {@code null} for none
   */
  public FirmwareDownloadData setDownloadUrl(String downloadUrl) {
    this.downloadUrl = downloadUrl;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getFileSize() {
    return fileSize;
  }

  /**
   * @param fileSize fileSize or {@code null} for none
   */
  public FirmwareDownloadData setFileSize(Long fileSize) {
    this.fileSize = fileSize;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getFirmwareId() {
    return firmwareId;
  }

  /**
   * @param firmwareId firmwareId or {@code null} for none
   */
  public FirmwareDownloadData setFirmwareId(String firmwareId) {
    this.firmwareId = firmwareId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getHardwareId() {
    return hardwareId;
  }

  /**
   * @param hardwareId hardwareId or {@code null} for none
   */
  public FirmwareDownloadData setHardwareId(String hardwareId) {
    this.hardwareId = hardwareId;
    return this;
  }

  /**
   * Narrows the return type for chaining. The cast holds only while super.set returns this same
   * object.
   */
  @Override
  public FirmwareDownloadData set(String fieldName, Object value) {
    return (FirmwareDownloadData) super.set(fieldName, value);
  }

  /**
   * Narrows the return type. The cast holds only while super.clone keeps the runtime class
   * FirmwareDownloadData.
   */
  @Override
  public FirmwareDownloadData clone() {
    return (FirmwareDownloadData) super.clone();
  }

}
