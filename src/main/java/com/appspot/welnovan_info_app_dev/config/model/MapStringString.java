package com.appspot.welnovan_info_app_dev.config.model;

/**
 * Model definition for MapStringString.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
public final class MapStringString extends com.google.api.client.json.GenericJson {
  @Override
  public MapStringString set(String fieldName, Object value) {
    // Declares no fields of its own, so any values reach it only through set.
    return (MapStringString) super.set(fieldName, value);
  }

  @Override
  public MapStringString clone() {
    return (MapStringString) super.clone();
  }

}
