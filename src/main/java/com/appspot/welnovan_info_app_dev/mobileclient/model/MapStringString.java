package com.appspot.welnovan_info_app_dev.mobileclient.model;

/**
 * Model definition for MapStringString.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the mobileclient.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class MapStringString extends com.google.api.client.json.GenericJson {

  @Override
  public MapStringString set(String fieldName, Object value) {
    // This class declares no fields, so any entries exist only as generic entries set through this
    // method.
    return (MapStringString) super.set(fieldName, value);
  }

  @Override
  public MapStringString clone() {
    // The cast holds because the class is final and clone keeps the runtime class.
    return (MapStringString) super.clone();
  }

}
