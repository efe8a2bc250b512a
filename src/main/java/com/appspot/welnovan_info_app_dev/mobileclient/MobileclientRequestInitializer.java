package com.appspot.welnovan_info_app_dev.mobileclient;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.googleapis.services.json.CommonGoogleJsonClientRequestInitializer;

import java.io.IOException;

/**
 * MobileclientRequestInitializer which initializes Mobileclient requests.
 *
 */
public class MobileclientRequestInitializer extends CommonGoogleJsonClientRequestInitializer {

  public MobileclientRequestInitializer() {
    // With no API key or user IP given, requests keep whatever they already carry.
    super();
  }

  /**
   * @param key API key or {@code null} to leave it unchanged
   */
  public MobileclientRequestInitializer(String key) {
    super(key);
  }

  /**
   * @param key API key or {@code null} to leave it unchanged
   * @param userIp user IP or {@code null} to leave it unchanged
   */
  public MobileclientRequestInitializer(String key, String userIp) {
    super(key, userIp);
  }

  /**
   * Final so subclasses customize through initializeMobileclientRequest instead of skipping the
   * common key and user IP step.
   */
  @Override
  public final void initializeJsonRequest(AbstractGoogleJsonClientRequest<?> request)
      throws IOException {
    // Runs first, so the subclass hook sees the key and user IP already applied.
    super.initializeJsonRequest(request);
    // Throws ClassCastException if this initializer is attached to a client whose requests are not
    // MobileclientRequest.
    initializeMobileclientRequest((MobileclientRequest<?>) request);
  }

  /**
   * Initializes Mobileclient request.
   *
   * <p>
   * Default implementation does nothing. Called from
   * {@link #initializeJsonRequest(AbstractGoogleJsonClientRequest)}.
   * </p>
   *
   * @throws IOException I/O exception
   */
  protected void initializeMobileclientRequest(MobileclientRequest<?> request) throws IOException {
  }

}
