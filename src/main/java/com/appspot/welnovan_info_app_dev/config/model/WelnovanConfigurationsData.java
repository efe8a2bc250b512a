package com.appspot.welnovan_info_app_dev.config.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for WelnovanConfigurationsData.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
public final class WelnovanConfigurationsData extends GenericJson {
  /**
   * The value may be set to {@code null}.
   */
  @Key
  private List<WelnovanConfiguration> welnovanConfigurations;

  /**
   * The value may be set to {@code null}.
   */
  @Key
  private Boolean client;

  /**
   * The value may be set to {@code null}.
   */
  @Key
  private String orderNumber;

  /**
   * The value may be set to {@code null}.
   */
  @Key
  private Boolean update;

  // Preloads the list element type.
  static {
    Data.nullOf(WelnovanConfiguration.class);
  }

  /**
   * @return value or {@code null} for none
   */
  public List<WelnovanConfiguration> getWelnovanConfigurations() {
    // Null when absent, distinct from an empty list; the list is returned as stored.
    return welnovanConfigurations;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getClient() {
    // client and update are Boolean, so null is a third state besides true and false.
    return client;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getOrderNumber() {
    return orderNumber;
  }

  /**
   * @return value or {@code null} for none
   */
  public Boolean getUpdate() {
    return update;
  }

  /**
   * @param welnovanConfigurations welnovanConfigurations or {@code null} for none
   */
  public WelnovanConfigurationsData setWelnovanConfigurations(List<WelnovanConfiguration> welnovanConfigurations) {
    // Keeps the caller's list reference; later changes to it show here.
    this.welnovanConfigurations = welnovanConfigurations;
    return this;
  }

  /**
   * @param client client or {@code null} for none
   */
  public WelnovanConfigurationsData setClient(Boolean client) {
    this.client = client;
    return this;
  }

  /**
   * @param orderNumber orderNumber or {@code null} for none
   */
  public WelnovanConfigurationsData setOrderNumber(String orderNumber) {
    this.orderNumber = orderNumber;
    return this;
  }

  /**
   * @param update update or {@code null} for none
   */
  public WelnovanConfigurationsData setUpdate(Boolean update) {
    this.update = update;
    return this;
  }

  @Override
  public WelnovanConfigurationsData set(String fieldName, Object value) {
    return (WelnovanConfigurationsData) super.set(fieldName, value);
  }

  @Override
  public WelnovanConfigurationsData clone() {
    return (WelnovanConfigurationsData) super.clone();
  }

}
