package com.appspot.welnovan_info_app_dev.mobileclient.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;
import java.util.Map;

import com.google.api.client.json.JsonString;

/**
 * Model definition for InfoBundle.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the mobileclient.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class InfoBundle extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String description;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String id;

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<InfoBundleItem> infoBundleItems;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean infoProviderBlocked;

  /**
   * The value may be {@code null}.
   */
  @Key
  @JsonString
  private Long infoProviderId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean itemsProtected;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Map<String, InfoBundleOutput> outputs;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String replacedId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean valid;
  static {
    // reference the element classes of the list and map fields
    Data.nullOf(InfoBundleItem.class);
    // Registers the map's value class alongside the list element class, so both nested types are
    // referenced before parsing.
    Data.nullOf(InfoBundleOutput.class);
  }

  /**
   * @return value or {@code null} for none
   */
  public String getDescription() {
    return description;
  }

  /**
   * @param description description or {@code null} for none
   */
  public InfoBundle setDescription(String description) {
    this.description = description;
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
  public InfoBundle setId(String id) {
    this.id = id;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public List<InfoBundleItem> getInfoBundleItems() {
    // Returns the live list, not a copy; editing it edits this bundle.
    return infoBundleItems;
  }

  /**
   * @param infoBundleItems infoBundleItems or {@code null} for none
   */
  public InfoBundle setInfoBundleItems(List<InfoBundleItem> infoBundleItems) {
    this.infoBundleItems = infoBundleItems;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getInfoProviderBlocked() {
    // Boxed Boolean keeps three states: true, false, and null when the field is absent.
    return infoProviderBlocked;
  }

  /**
   * @param infoProviderBlocked infoProviderBlocked or {@code null} for none
   */
  public InfoBundle setInfoProviderBlocked(Boolean infoProviderBlocked) {
    this.infoProviderBlocked = infoProviderBlocked;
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
  public InfoBundle setInfoProviderId(Long infoProviderId) {
    this.infoProviderId = infoProviderId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getItemsProtected() {
    // Null means the field was absent, which is not the same as false.
    return itemsProtected;
  }

  /**
   * @param itemsProtected itemsProtected or {@code null} for none
   */
  public InfoBundle setItemsProtected(Boolean itemsProtected) {
    this.itemsProtected = itemsProtected;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Map<String, InfoBundleOutput> getOutputs() {
    // Returns the live map, with string keys mapped to InfoBundleOutput values.
    return outputs;
  }

  /**
   * @param outputs outputs or {@code null} for none
   */
  public InfoBundle setOutputs(Map<String, InfoBundleOutput> outputs) {
    // Stores the map reference as given; the caller shares it from then on.
    this.outputs = outputs;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getReplacedId() {
    // Null when the field is absent; the value is stored without any check.
    return replacedId;
  }

  /**
   * @param replacedId replacedId or {@code null} for none
   */
  public InfoBundle setReplacedId(String replacedId) {
    this.replacedId = replacedId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getValid() {
    // Null means the field was absent, not that the bundle is invalid.
    return valid;
  }

  /**
   * @param valid valid or {@code null} for none
   */
  public InfoBundle setValid(Boolean valid) {
    this.valid = valid;
    return this;
  }

  @Override
  public InfoBundle set(String fieldName, Object value) {
    // Narrows the inherited generic setter's return type so chained calls keep InfoBundle.
    return (InfoBundle) super.set(fieldName, value);
  }

  @Override
  public InfoBundle clone() {
    // The cast holds because the class is final and clone keeps the runtime class.
    return (InfoBundle) super.clone();
  }

}
