package com.appspot.welnovan_info_app_dev.mobileclient.model;

import com.google.api.client.util.Key;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;

/**
 * Model definition for ReportInfoPointData.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the mobileclient.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class ReportInfoPointData extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String applicationId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String infoPointId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String infoPointName;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String infoPointPreviewUrl;

  /**
   * The value may be {@code null}.
   */
  @Key @JsonString
  private Long infoProviderId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String messageText;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String outputInfoAudioFileUrl;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String outputInfoLanguageCode;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String outputInfoTextToSpeech;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String outputInfoTitle;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String outputInfoType;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String outputInfoUrl;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String senderEmail;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String senderName;

  /**
   * The value may be {@code null}.
   */
  @Key @JsonString
  private Long timeStamp;

  /**
   * @return value or {@code null} for none
   */
  public String getApplicationId() {
    // Every field is bound by a bare @Key, so the Java field name is also the JSON key. Renaming a
    // field changes what is sent and read. No field is required, and a getter returns null for any
    // value that was never set.
    return applicationId;
  }

  /**
   * @param applicationId applicationId or {@code null} for none
   */
  public ReportInfoPointData setApplicationId(String applicationId) {
    // Setters store the argument as given, with no validation, and return this so calls can be
    // chained. Passing null sets the field back to null.
    this.applicationId = applicationId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getInfoPointId() {
    return infoPointId;
  }

  /**
   * @param infoPointId infoPointId or {@code null} for none
   */
  public ReportInfoPointData setInfoPointId(String infoPointId) {
    this.infoPointId = infoPointId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getInfoPointName() {
    return infoPointName;
  }

  /**
   * @param infoPointName infoPointName or {@code null} for none
   */
  public ReportInfoPointData setInfoPointName(String infoPointName) {
    this.infoPointName = infoPointName;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getInfoPointPreviewUrl() {
    return infoPointPreviewUrl;
  }

  /**
   * @param infoPointPreviewUrl infoPointPreviewUrl or {@code null} for none
   */
  public ReportInfoPointData setInfoPointPreviewUrl(String infoPointPreviewUrl) {
    this.infoPointPreviewUrl = infoPointPreviewUrl;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getInfoProviderId() {
    // infoProviderId and timeStamp are the only Long fields and the only ones that carry
    // @JsonString as well as @Key. Changing the type of either means checking that annotation too.
    return infoProviderId;
  }

  /**
   * @param infoProviderId infoProviderId or {@code null} for none
   */
  public ReportInfoPointData setInfoProviderId(Long infoProviderId) {
    this.infoProviderId = infoProviderId;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getMessageText() {
    return messageText;
  }

  /**
   * @param messageText messageText or {@code null} for none
   */
  public ReportInfoPointData setMessageText(String messageText) {
    this.messageText = messageText;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getOutputInfoAudioFileUrl() {
    return outputInfoAudioFileUrl;
  }

  /**
   * @param outputInfoAudioFileUrl outputInfoAudioFileUrl or {@code null} for none
   */
  public ReportInfoPointData setOutputInfoAudioFileUrl(String outputInfoAudioFileUrl) {
    this.outputInfoAudioFileUrl = outputInfoAudioFileUrl;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getOutputInfoLanguageCode() {
    return outputInfoLanguageCode;
  }

  /**
   * @param outputInfoLanguageCode outputInfoLanguageCode or {@code null} for none
   */
  public ReportInfoPointData setOutputInfoLanguageCode(String outputInfoLanguageCode) {
    this.outputInfoLanguageCode = outputInfoLanguageCode;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getOutputInfoTextToSpeech() {
    return outputInfoTextToSpeech;
  }

  /**
   * @param outputInfoTextToSpeech outputInfoTextToSpeech or {@code null} for none
   */
  public ReportInfoPointData setOutputInfoTextToSpeech(String outputInfoTextToSpeech) {
    this.outputInfoTextToSpeech = outputInfoTextToSpeech;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getOutputInfoTitle() {
    return outputInfoTitle;
  }

  /**
   * @param outputInfoTitle outputInfoTitle or {@code null} for none
   */
  public ReportInfoPointData setOutputInfoTitle(String outputInfoTitle) {
    this.outputInfoTitle = outputInfoTitle;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getOutputInfoType() {
    return outputInfoType;
  }

  /**
   * @param outputInfoType outputInfoType or {@code null} for none
   */
  public ReportInfoPointData setOutputInfoType(String outputInfoType) {
    this.outputInfoType = outputInfoType;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getOutputInfoUrl() {
    return outputInfoUrl;
  }

  /**
   * @param outputInfoUrl outputInfoUrl or {@code null} for none
   */
  public ReportInfoPointData setOutputInfoUrl(String outputInfoUrl) {
    this.outputInfoUrl = outputInfoUrl;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getSenderEmail() {
    return senderEmail;
  }

  /**
   * @param senderEmail senderEmail or {@code null} for none
   */
  public ReportInfoPointData setSenderEmail(String senderEmail) {
    this.senderEmail = senderEmail;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getSenderName() {
    return senderName;
  }

  /**
   * @param senderName senderName or {@code null} for none
   */
  public ReportInfoPointData setSenderName(String senderName) {
    this.senderName = senderName;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getTimeStamp() {
    // No unit or range is checked for timeStamp, so any Long, including zero or a negative value,
    // is stored as is.
    return timeStamp;
  }

  /**
   * @param timeStamp timeStamp or {@code null} for none
   */
  public ReportInfoPointData setTimeStamp(Long timeStamp) {
    this.timeStamp = timeStamp;
    return this;
  }

  /**
   * This override only narrows the return type, so a generic set(...) can sit in the same chain as
   * the typed setters without a cast at the call site.
   */
  @Override
  public ReportInfoPointData set(String fieldName, Object value) {
    return (ReportInfoPointData) super.set(fieldName, value);
  }

  /**
   * The cast relies on the inherited clone returning an instance of this class. The override
   * exists so callers get the concrete type back.
   */
  @Override
  public ReportInfoPointData clone() {
    return (ReportInfoPointData) super.clone();
  }

}
