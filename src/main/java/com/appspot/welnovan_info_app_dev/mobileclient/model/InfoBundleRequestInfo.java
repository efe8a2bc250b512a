package com.appspot.welnovan_info_app_dev.mobileclient.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import com.google.api.client.json.JsonString;

/**
 * Model definition for InfoBundleRequestInfo.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the mobileclient.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class InfoBundleRequestInfo extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String infoBundleId;

  /**
   * The value may be {@code null}.
   */
  @Key
  @JsonString
  private Long infoProviderId;

  /**
   * @return value or {@code null} for none
   */
  public String getInfoBundleId() {
    // Null when the bundle id was absent; no format is enforced.
    return infoBundleId;
  }

  /**
   * @param infoBundleId infoBundleId or {@code null} for none
   */
  public InfoBundleRequestInfo setInfoBundleId(String infoBundleId) {
    this.infoBundleId = infoBundleId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getInfoProviderId() {
    // Boxed Long so a missing provider id stays null instead of becoming zero.
    return infoProviderId;
  }

  /**
   * @param infoProviderId infoProviderId or {@code null} for none
   */
  public InfoBundleRequestInfo setInfoProviderId(Long infoProviderId) {
    // Passing null clears the id rather than setting it to zero.
    this.infoProviderId = infoProviderId;
    return this;
  }

  @Override
  public InfoBundleRequestInfo set(String fieldName, Object value) {
    // Narrows the inherited generic setter's return type so chained calls keep
    // InfoBundleRequestInfo.
    return (InfoBundleRequestInfo) super.set(fieldName, value);
  }

  @Override
  public InfoBundleRequestInfo clone() {
    // The cast holds because the class is final and clone keeps the runtime class.
    return (InfoBundleRequestInfo) super.clone();
  }

}
