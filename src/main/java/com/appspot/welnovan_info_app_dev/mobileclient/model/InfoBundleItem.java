package com.appspot.welnovan_info_app_dev.mobileclient.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for InfoBundleItem.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the mobileclient.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class InfoBundleItem extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean downloadMaster;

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
   * The value may be {@code null}.
   */
  @Key
  private String type;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean valid;

  /**
   * @return value or {@code null} for none
   */
  public Boolean getDownloadMaster() {
    // Boxed Boolean keeps three states: true, false, or null when the field is absent.
    return downloadMaster;
  }

  /**
   * @param downloadMaster downloadMaster or {@code null} for none
   */
  public InfoBundleItem setDownloadMaster(Boolean downloadMaster) {
    this.downloadMaster = downloadMaster;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getId() {
    return id;
  }

  /**
   * @param id id or {@code null} for none
   */
  public InfoBundleItem setId(String id) {
    this.id = id;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public InfoPointV2 getInfoPoint() {
    // The nested info point may be null, and InfoPointV2 itself holds a list of InfoBundleItem, so
    // the two types can nest inside each other.
    return infoPoint;
  }

  /**
   * @param infoPoint infoPoint or {@code null} for none
   */
  public InfoBundleItem setInfoPoint(InfoPointV2 infoPoint) {
    this.infoPoint = infoPoint;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getType() {
    // Free-form string; no set of allowed values is enforced in this class.
    return type;
  }

  /**
   * @param type type or {@code null} for none
   */
  public InfoBundleItem setType(String type) {
    this.type = type;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getValid() {
    // Null means the field was absent, which is not the same as false.
    return valid;
  }

  /**
   * @param valid valid or {@code null} for none
   */
  public InfoBundleItem setValid(Boolean valid) {
    this.valid = valid;
    return this;
  }

  @Override
  public InfoBundleItem set(String fieldName, Object value) {
    // Narrows the inherited generic setter's return type for chaining.
    return (InfoBundleItem) super.set(fieldName, value);
  }

  @Override
  public InfoBundleItem clone() {
    // The cast holds because the class is final and clone keeps the runtime class.
    return (InfoBundleItem) super.clone();
  }

}
