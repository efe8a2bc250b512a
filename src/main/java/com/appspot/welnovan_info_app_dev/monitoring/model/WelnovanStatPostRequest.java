package com.appspot.welnovan_info_app_dev.monitoring.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for WelnovanStatPostRequest: the statistics posted in one request.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the monitoring.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class WelnovanStatPostRequest extends GenericJson {

  @Key
  private List<BlukiiStat> items;

  static {
    // Preloads the list element type.
    Data.nullOf(BlukiiStat.class);
  }

  public List<BlukiiStat> getItems() {
    return items;
  }

  public WelnovanStatPostRequest setItems(List<BlukiiStat> items) {
    this.items = items;
    return this;
  }

  @Override
  public WelnovanStatPostRequest set(String fieldName, Object value) {
    return (WelnovanStatPostRequest) super.set(fieldName, value);
  }

  @Override
  public WelnovanStatPostRequest clone() {
    return (WelnovanStatPostRequest) super.clone();
  }
}
