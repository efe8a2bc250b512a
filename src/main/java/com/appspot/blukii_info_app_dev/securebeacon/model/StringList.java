package com.appspot.blukii_info_app_dev.securebeacon.model;

import com.google.api.client.util.Key;

import java.util.List;

import com.google.api.client.json.GenericJson;

/**
 * Model definition for StringList.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that
 * is transmitted over HTTP when working with the securebeacon.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class StringList extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<String> values;

  /**
   * @return value or {@code null} for none
   */
  public List<String> getValues() {
    // Null when the JSON had no values, which is different from an empty list.
    return values;
  }

  /**
   * @param values values or {@code null} for none
   */
  public StringList setValues(List<String> values) {
    // The list is stored as given, not copied.
    this.values = values;
    return this;
  }

  @Override
  public StringList set(String fieldName, Object value) {
    // Narrows the inherited result to StringList so chained calls keep the concrete type.
    return (StringList) super.set(fieldName, value);
  }

  @Override
  public StringList clone() {
    return (StringList) super.clone();
  }

}
