package com.appspot.welnovan_info_app_dev.mobileclient.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for WelnovanInfo.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the mobileclient.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class WelnovanInfo extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String id;

  /**
   * The value may be {@code null}.
   */
  @Key
  private InfoPointV2 infoPoint;

  /**
   * @return value or {@code null} for none
   */
  public String getId() {
    // Returns the stored reference as is, so null means the id was absent from the parsed JSON.
    return id;
  }

  /**
   * @param id id or {@code null} for none
   */
  public WelnovanInfo setId(String id) {
    this.id = id;
    // Returns this rather than void so setters can be chained while building a request body.
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public InfoPointV2 getInfoPoint() {
    return infoPoint;
  }

  /**
   * @param infoPoint infoPoint or {@code null} for none
   */
  public WelnovanInfo setInfoPoint(InfoPointV2 infoPoint) {
    this.infoPoint = infoPoint;
    return this;
  }

  @Override
  public WelnovanInfo set(String fieldName, Object value) {
    // Narrows the inherited generic setter's return type so chained calls keep the WelnovanInfo type
    // without casts at the call site.
    return (WelnovanInfo) super.set(fieldName, value);
  }

  @Override
  public WelnovanInfo clone() {
    // The cast holds because the superclass clone keeps the runtime class, which is final here.
    return (WelnovanInfo) super.clone();
  }

}
