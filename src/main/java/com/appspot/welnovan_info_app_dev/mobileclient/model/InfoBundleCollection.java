package com.appspot.welnovan_info_app_dev.mobileclient.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for InfoBundleCollection.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the mobileclient.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class InfoBundleCollection extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<InfoBundle> items;

  /**
   * @return value or {@code null} for none
   */
  public List<InfoBundle> getItems() {
    // Unlike the other collection classes, this one has no static block referencing its element
    // class.
    return items;
  }

  /**
   * @param items items or {@code null} for none
   */
  public InfoBundleCollection setItems(List<InfoBundle> items) {
    // Stores the caller's list reference without copying it.
    this.items = items;
    return this;
  }

  @Override
  public InfoBundleCollection set(String fieldName, Object value) {
    // Narrows the return type so chained calls keep InfoBundleCollection.
    return (InfoBundleCollection) super.set(fieldName, value);
  }

  @Override
  public InfoBundleCollection clone() {
    // The cast holds because the class is final and clone keeps the runtime class.
    return (InfoBundleCollection) super.clone();
  }

}
