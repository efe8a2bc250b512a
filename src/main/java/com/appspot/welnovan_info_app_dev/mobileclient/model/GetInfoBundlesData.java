package com.appspot.welnovan_info_app_dev.mobileclient.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for GetInfoBundlesData.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the mobileclient.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class GetInfoBundlesData extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String applicationId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<InfoBundleRequestInfo> infoBundles;
  static {
    // reference the element class of the infoBundles list
    Data.nullOf(InfoBundleRequestInfo.class);
  }

  /**
   * @return value or {@code null} for none
   */
  public String getApplicationId() {
    // Returns null when the application id was absent from the data.
    return applicationId;
  }

  /**
   * @param applicationId applicationId or {@code null} for none
   */
  public GetInfoBundlesData setApplicationId(String applicationId) {
    this.applicationId = applicationId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public List<InfoBundleRequestInfo> getInfoBundles() {
    // Returns the stored list itself, not a copy, so edits through it change this object.
    return infoBundles;
  }

  /**
   * @param infoBundles infoBundles or {@code null} for none
   */
  public GetInfoBundlesData setInfoBundles(List<InfoBundleRequestInfo> infoBundles) {
    // Stores the list reference as given; null and empty lists stay distinct.
    this.infoBundles = infoBundles;
    return this;
  }

  @Override
  public GetInfoBundlesData set(String fieldName, Object value) {
    // Narrows the return type so chained generic sets keep GetInfoBundlesData.
    return (GetInfoBundlesData) super.set(fieldName, value);
  }

  @Override
  public GetInfoBundlesData clone() {
    // The cast holds because the class is final and clone keeps the runtime class.
    return (GetInfoBundlesData) super.clone();
  }

}
