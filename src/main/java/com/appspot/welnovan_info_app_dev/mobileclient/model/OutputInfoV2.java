package com.appspot.welnovan_info_app_dev.mobileclient.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for OutputInfoV2.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the mobileclient.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class OutputInfoV2 extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String audioFileUrl;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String imageWebUrl;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String textToSpeech;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String title;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String type;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String url;

  /**
   * @return value or {@code null} for none
   */
  public String getAudioFileUrl() {
    // Every field in this class is an independent string; none is required or checked here.
    return audioFileUrl;
  }

  /**
   * @param audioFileUrl audioFileUrl or {@code null} for none
   */
  public OutputInfoV2 setAudioFileUrl(String audioFileUrl) {
    this.audioFileUrl = audioFileUrl;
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
  public OutputInfoV2 setImageWebUrl(String imageWebUrl) {
    this.imageWebUrl = imageWebUrl;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getTextToSpeech() {
    return textToSpeech;
  }

  /**
   * @param textToSpeech textToSpeech or {@code null} for none
   */
  public OutputInfoV2 setTextToSpeech(String textToSpeech) {
    this.textToSpeech = textToSpeech;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getTitle() {
    return title;
  }

  /**
   * @param title title or {@code null} for none
   */
  public OutputInfoV2 setTitle(String title) {
    this.title = title;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getType() {
    // Free-form string; this class does not restrict which other fields go with a given type.
    return type;
  }

  /**
   * @param type type or {@code null} for none
   */
  public OutputInfoV2 setType(String type) {
    this.type = type;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getUrl() {
    // Returned as stored, with no check that it is a well-formed URL.
    return url;
  }

  /**
   * @param url url or {@code null} for none
   */
  public OutputInfoV2 setUrl(String url) {
    this.url = url;
    return this;
  }

  @Override
  public OutputInfoV2 set(String fieldName, Object value) {
    // Narrows the inherited generic setter's return type for chaining.
    return (OutputInfoV2) super.set(fieldName, value);
  }

  @Override
  public OutputInfoV2 clone() {
    // The cast holds because the class is final and clone keeps the runtime class.
    return (OutputInfoV2) super.clone();
  }

}
