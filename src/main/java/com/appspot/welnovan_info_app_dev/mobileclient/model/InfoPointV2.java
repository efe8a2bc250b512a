package com.appspot.welnovan_info_app_dev.mobileclient.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;
import java.util.Map;

import com.google.api.client.json.JsonString;

/**
 * Model definition for InfoPointV2.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the mobileclient.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class InfoPointV2 extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private Map<String, String> welnovanDescriptions;

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<String> blukiis;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String condition;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean deactivated;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean deactivatedByAdmin;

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
  private String imageWebUrl;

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
  private String infoProviderName;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String nearbyIconUrl;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Map<String, OutputInfoV2> outputInfos;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String replacedId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer rssi;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean shortIdEnabled;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Map<String, String> shortUrls;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String uniqueId;

  /**
   * @return value or {@code null} for none
   */
  public Map<String, String> getWelnovanDescriptions() {
    // Returns the live map with string keys and string values; changes through it affect this
    // object.
    return welnovanDescriptions;
  }

  /**
   * @param welnovanDescriptions welnovanDescriptions or {@code null} for none
   */
  public InfoPointV2 setWelnovanDescriptions(Map<String, String> welnovanDescriptions) {
    this.welnovanDescriptions = welnovanDescriptions;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public List<String> getBlukiis() {
    // blukiis and welnovanDescriptions are independent fields; no check keeps their keys and entries
    // matching.
    return blukiis;
  }

  /**
   * @param blukiis blukiis or {@code null} for none
   */
  public InfoPointV2 setBlukiis(List<String> blukiis) {
    this.blukiis = blukiis;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getCondition() {
    // Free-form string; this class does not parse or check it.
    return condition;
  }

  /**
   * @param condition condition or {@code null} for none
   */
  public InfoPointV2 setCondition(String condition) {
    this.condition = condition;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getDeactivated() {
    // deactivated and deactivatedByAdmin are separate flags and are never combined here.
    return deactivated;
  }

  /**
   * @param deactivated deactivated or {@code null} for none
   */
  public InfoPointV2 setDeactivated(Boolean deactivated) {
    this.deactivated = deactivated;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getDeactivatedByAdmin() {
    // Null means the field was absent, which is not the same as false.
    return deactivatedByAdmin;
  }

  /**
   * @param deactivatedByAdmin deactivatedByAdmin or {@code null} for none
   */
  public InfoPointV2 setDeactivatedByAdmin(Boolean deactivatedByAdmin) {
    this.deactivatedByAdmin = deactivatedByAdmin;
    return this;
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
  public InfoPointV2 setDescription(String description) {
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
  public InfoPointV2 setId(String id) {
    this.id = id;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getImageWebUrl() {
    return imageWebUrl;
  }

  /**
   * @param imageWebUrl imageWebUrl or {@code null} for none
   */
  public InfoPointV2 setImageWebUrl(String imageWebUrl) {
    this.imageWebUrl = imageWebUrl;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public List<InfoBundleItem> getInfoBundleItems() {
    // The items can contain InfoPointV2 in turn, so deep nesting is possible when walking this
    // tree.
    return infoBundleItems;
  }

  /**
   * @param infoBundleItems infoBundleItems or {@code null} for none
   */
  public InfoPointV2 setInfoBundleItems(List<InfoBundleItem> infoBundleItems) {
    this.infoBundleItems = infoBundleItems;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getInfoProviderBlocked() {
    return infoProviderBlocked;
  }

  /**
   * @param infoProviderBlocked infoProviderBlocked or {@code null} for none
   */
  public InfoPointV2 setInfoProviderBlocked(Boolean infoProviderBlocked) {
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
  public InfoPointV2 setInfoProviderId(Long infoProviderId) {
    this.infoProviderId = infoProviderId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getInfoProviderName() {
    return infoProviderName;
  }

  /**
   * @param infoProviderName infoProviderName or {@code null} for none
   */
  public InfoPointV2 setInfoProviderName(String infoProviderName) {
    this.infoProviderName = infoProviderName;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getNearbyIconUrl() {
    return nearbyIconUrl;
  }

  /**
   * @param nearbyIconUrl nearbyIconUrl or {@code null} for none
   */
  public InfoPointV2 setNearbyIconUrl(String nearbyIconUrl) {
    this.nearbyIconUrl = nearbyIconUrl;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Map<String, OutputInfoV2> getOutputInfos() {
    // Unlike InfoBundle, this class has no static block referencing the map's value class,
    // OutputInfoV2.
    return outputInfos;
  }

  /**
   * @param outputInfos outputInfos or {@code null} for none
   */
  public InfoPointV2 setOutputInfos(Map<String, OutputInfoV2> outputInfos) {
    this.outputInfos = outputInfos;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getReplacedId() {
    return replacedId;
  }

  /**
   * @param replacedId replacedId or {@code null} for none
   */
  public InfoPointV2 setReplacedId(String replacedId) {
    this.replacedId = replacedId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getRssi() {
    // Boxed Integer so an absent rssi stays null; a zero value is a real reading and not the same
    // as absent.
    return rssi;
  }

  /**
   * @param rssi rssi or {@code null} for none
   */
  public InfoPointV2 setRssi(Integer rssi) {
    // The value is stored without any range check.
    this.rssi = rssi;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getShortIdEnabled() {
    // Null means the field was absent, which is not the same as false.
    return shortIdEnabled;
  }

  /**
   * @param shortIdEnabled shortIdEnabled or {@code null} for none
   */
  public InfoPointV2 setShortIdEnabled(Boolean shortIdEnabled) {
    this.shortIdEnabled = shortIdEnabled;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Map<String, String> getShortUrls() {
    // Returns the live map; no link to shortIdEnabled is enforced.
    return shortUrls;
  }

  /**
   * @param shortUrls shortUrls or {@code null} for none
   */
  public InfoPointV2 setShortUrls(Map<String, String> shortUrls) {
    this.shortUrls = shortUrls;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getUniqueId() {
    // Kept separate from id; neither field is derived from the other.
    return uniqueId;
  }

  /**
   * @param uniqueId uniqueId or {@code null} for none
   */
  public InfoPointV2 setUniqueId(String uniqueId) {
    this.uniqueId = uniqueId;
    return this;
  }

  @Override
  public InfoPointV2 set(String fieldName, Object value) {
    // Narrows the inherited generic setter's return type so chained calls keep InfoPointV2.
    return (InfoPointV2) super.set(fieldName, value);
  }

  @Override
  public InfoPointV2 clone() {
    // The cast holds because the class is final and clone keeps the runtime class.
    return (InfoPointV2) super.clone();
  }

}
