package com.appspot.welnovan_info_app_dev.devices;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.googleapis.services.json.CommonGoogleJsonClientRequestInitializer;

import java.io.IOException;

/**
 * Devices request initializer for setting properties like key and userIp.
 *
 * <p>
 * Subclasses can override {@link #initializeDevicesRequest(DevicesRequest)} to add custom logic.
 * </p>
 */
public class DevicesRequestInitializer extends CommonGoogleJsonClientRequestInitializer {

  public DevicesRequestInitializer() {
    super();
  }

  /**
   * @param key API key
   */
  public DevicesRequestInitializer(String key) {
    super(key);
  }

  /**
   * @param key API key
   * @param userIp user IP
   */
  public DevicesRequestInitializer(String key, String userIp) {
    super(key, userIp);
  }

  @Override
  public final void initializeJsonRequest(AbstractGoogleJsonClientRequest<?> request)
      throws IOException {
    // Common settings such as key and userIp are applied first, so the hook below sees them and
    // may override them.
    super.initializeJsonRequest(request);
    // Assumes every request handed in is a DevicesRequest; any other request type throws
    // ClassCastException here.
    initializeDevicesRequest((DevicesRequest<?>) request);
  }

  /**
   * Initializes Devices request.
   *
   * <p>
   * Default implementation does nothing. Called from
   * {@link #initializeJsonRequest(AbstractGoogleJsonClientRequest)}.
   * </p>
   *
   * @throws IOException I/O exception
   */
  protected void initializeDevicesRequest(DevicesRequest<?> request) throws IOException {
  }
}
