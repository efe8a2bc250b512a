package com.appspot.welnovan_info_app_dev.config.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for WelnovanConfigurationCollection.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
public final class WelnovanConfigurationCollection extends GenericJson {
  /**
   * The value may be set to {@code null}.
   */
  @Key
  private List<WelnovanConfiguration> items;

  // Preloads the list element type.
  static {
    Data.nullOf(WelnovanConfiguration.class);
  }

  /**
   * @return value or {@code null} for none
   */
  public List<WelnovanConfiguration> getItems() {
    // Null means no list was set, which is distinct from an empty list.
    return items;
  }

  /**
   * @param items items or {@code null} for none
   */
  public WelnovanConfigurationCollection setItems(List<WelnovanConfiguration> items) {
    // Stores the caller's list itself, without copying.
    this.items = items;
    return this;
  }

  @Override
  public WelnovanConfigurationCollection set(String fieldName, Object value) {
    return (WelnovanConfigurationCollection) super.set(fieldName, value);
  }

  @Override
  public WelnovanConfigurationCollection clone() {
    return (WelnovanConfigurationCollection) super.clone();
  }

}
