package com.appspot.blukii_info_app_dev.securebeacon.model;

import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

import com.google.api.client.json.GenericJson;

/**
 * Model definition for SecureBeaconCollection.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that
 * is transmitted over HTTP when working with the securebeacon.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class SecureBeaconCollection extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<SecureBeacon> items;

  static {
    // reference the item model class
    Data.nullOf(SecureBeacon.class);
  }

  /**
   * @return value or {@code null} for none
   */
  public List<SecureBeacon> getItems() {
    // Null when the response had no items, so callers must check before iterating.
    return items;
  }

  /**
   * @param items items or {@code null} for none
   */
  public SecureBeaconCollection setItems(List<SecureBeacon> items) {
    // The list is stored as given, so later changes to it by the caller show up here.
    this.items = items;
    return this;
  }

  @Override
  public SecureBeaconCollection set(String fieldName, Object value) {
    // Narrows the inherited result to SecureBeaconCollection so chained calls keep the concrete
    // type.
    return (SecureBeaconCollection) super.set(fieldName, value);
  }

  @Override
  public SecureBeaconCollection clone() {
    return (SecureBeaconCollection) super.clone();
  }

}
