package com.appspot.welnovan_info_app_dev.mobileclient.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for InfoBundleOutput.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the mobileclient.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class InfoBundleOutput extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String imageWebUrl;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String title;

  /**
   * @return value or {@code null} for none
   */
  public String getImageWebUrl() {
    // Returns the stored string without checking that it is a well-formed URL.
    return imageWebUrl;
  }

  /**
   * @param imageWebUrl imageWebUrl or {@code null} for none
   */
  public InfoBundleOutput setImageWebUrl(String imageWebUrl) {
    this.imageWebUrl = imageWebUrl;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getTitle() {
    // Null when the title was absent from the parsed JSON.
    return title;
  }

  /**
   * @param title title or {@code null} for none
   */
  public InfoBundleOutput setTitle(String title) {
    this.title = title;
    return this;
  }

  @Override
  public InfoBundleOutput set(String fieldName, Object value) {
    // Narrows the inherited generic setter's return type for chaining.
    return (InfoBundleOutput) super.set(fieldName, value);
  }

  @Override
  public InfoBundleOutput clone() {
    // The cast holds because the class is final and clone keeps the runtime class.
    return (InfoBundleOutput) super.clone();
  }

}
