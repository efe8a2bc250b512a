package com.appspot.welnovan_info_app_dev.mobileclient.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for WelnovanInfoCollection.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the mobileclient.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class WelnovanInfoCollection extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<WelnovanInfo> items;
  static {
    // reference the element class of the list field
    Data.nullOf(WelnovanInfo.class);
  }

  /**
   * @return value or {@code null} for none
   */
  public List<WelnovanInfo> getItems() {
    // Returns the live list field, so changes made through it alter this object and what it later
    // serializes.
    return items;
  }

  /**
   * @param items items or {@code null} for none
   */
  public WelnovanInfoCollection setItems(List<WelnovanInfo> items) {
    // Stores the caller's list reference, so the caller and this object share one list from then
    // on.
    this.items = items;
    return this;
  }

  @Override
  public WelnovanInfoCollection set(String fieldName, Object value) {
    // Narrows the return type so generic field sets still chain as WelnovanInfoCollection.
    return (WelnovanInfoCollection) super.set(fieldName, value);
  }

  @Override
  public WelnovanInfoCollection clone() {
    return (WelnovanInfoCollection) super.clone();
  }

}
