package com.appspot.blukii_info_app_dev.securebeacon.model;

import com.google.api.client.util.Key;

import com.google.api.client.json.GenericJson;

/**
 * Model definition for SecureBeacon.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that
 * is transmitted over HTTP when working with the securebeacon.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class SecureBeacon extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String iBeaconMajor;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String iBeaconMinor;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String id;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String secureBeaconResult;

  /**
   * @return value or {@code null} for none
   */
  public String getIBeaconMajor() {
    // Null means the JSON carried no value for this field.
    return iBeaconMajor;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getIBeaconMinor() {
    return iBeaconMinor;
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
  public String getSecureBeaconResult() {
    return secureBeaconResult;
  }

  /**
   * @param iBeaconMajor iBeaconMajor or {@code null} for none
   */
  public SecureBeacon setIBeaconMajor(String iBeaconMajor) {
    // Returns this so setters can be chained; passing null clears the field.
    this.iBeaconMajor = iBeaconMajor;
    return this;
  }

  /**
   * @param iBeaconMinor iBeaconMinor or {@code null} for none
   */
  public SecureBeacon setIBeaconMinor(String iBeaconMinor) {
    this.iBeaconMinor = iBeaconMinor;
    return this;
  }

  /**
   * @param id id or {@code null} for none
   */
  public SecureBeacon setId(String id) {
    this.id = id;
    return this;
  }

  /**
   * @param secureBeaconResult secureBeaconResult or {@code null} for none
   */
  public SecureBeacon setSecureBeaconResult(String secureBeaconResult) {
    this.secureBeaconResult = secureBeaconResult;
    return this;
  }

  @Override
  public SecureBeacon set(String fieldName, Object value) {
    // The cast narrows the inherited result to SecureBeacon so chained calls keep the concrete
    // type.
    return (SecureBeacon) super.set(fieldName, value);
  }

  @Override
  public SecureBeacon clone() {
    // The cast narrows the inherited copy to SecureBeacon so callers need no cast of their own.
    return (SecureBeacon) super.clone();
  }

}
