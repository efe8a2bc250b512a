package com.appspot.welnovan_info_app_dev.mobileclient.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for ObjectCollection.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the mobileclient.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class ObjectCollection extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<Object> items;

  /**
   * @return value or {@code null} for none
   */
  public List<Object> getItems() {
    // Elements are typed as Object, so callers must check each item's runtime type before using
    // it.
    return items;
  }

  /**
   * @param items items or {@code null} for none
   */
  public ObjectCollection setItems(List<Object> items) {
    // Stores the list reference as given, without copying it.
    this.items = items;
    return this;
  }

  @Override
  public ObjectCollection set(String fieldName, Object value) {
    // Narrows the return type so chained calls keep ObjectCollection.
    return (ObjectCollection) super.set(fieldName, value);
  }

  @Override
  public ObjectCollection clone() {
    // The cast holds because the class is final and clone keeps the runtime class.
    return (ObjectCollection) super.clone();
  }

}
