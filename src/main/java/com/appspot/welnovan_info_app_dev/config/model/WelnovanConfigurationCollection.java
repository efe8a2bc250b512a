package com.appspot.welnovan_info_app_dev.config.model;

import com.google.api.client.util.i_2;
import com.google.api.client.util.p_2;

import java.util.List;

/**
 * Model definition for WelnovanConfigurationCollection.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
public final class WelnovanConfigurationCollection extends qb.b_2 {
  /**
   * The value may be set to {@code null}.
   */
  @p_2
  private List<WelnovanConfiguration> items;

  // Preloads the list element type.
  static {
    i_2.j(WelnovanConfiguration.class);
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
