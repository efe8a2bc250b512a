package com.appspot.welnovan_info_app_dev.config.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for FirmwareIdentifier.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
public final class FirmwareIdentifier extends GenericJson {

  /**
   * The value may be set to {@code null}.
   */
  @Key
  private String firmwareId;

  /**
   * The value may be set to {@code null}.
   */
  @Key
  private String hardwareId;

  /**
   * @return value or {@code null} for none
   */
  public String getFirmwareId() {
    // Either id may be null on its own; nothing here requires both to be set.
    return firmwareId;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getHardwareId() {
    return hardwareId;
  }

  /**
   * @param firmwareId firmwareId or {@code null} for none
   */
  public FirmwareIdentifier setFirmwareId(String firmwareId) {
    // Setters return this so both ids can be set in one chained expression.
    this.firmwareId = firmwareId;
    return this;
  }

  /**
   * @param hardwareId hardwareId or {@code null} for none
   */
  public FirmwareIdentifier setHardwareId(String hardwareId) {
    this.hardwareId = hardwareId;
    return this;
  }

  @Override
  public FirmwareIdentifier set(String fieldName, Object value) {
    return (FirmwareIdentifier) super.set(fieldName, value);
  }

  @Override
  public FirmwareIdentifier clone() {
    return (FirmwareIdentifier) super.clone();
  }

}
