package com.appspot.welnovan_info_app_dev.config;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.googleapis.services.json.CommonGoogleJsonClientRequestInitializer;

import java.io.IOException;

/**
 * Config request initializer for setting properties like key and userIp.
 *
 * <p>
 * Override {@link #initializeConfigRequest(ConfigRequest)} to initialize each Config request
 * before it executes.
 * </p>
 */
public class ConfigRequestInitializer extends CommonGoogleJsonClientRequestInitializer {

  public ConfigRequestInitializer() {
    super();
  }

  /**
   * @param key API key or {@code null} to leave it unchanged
   */
  public ConfigRequestInitializer(String key) {
    // A null key leaves any key already on the request unchanged.
    super(key);
  }

  /**
   * @param key API key or {@code null} to leave it unchanged
   * @param userIp user IP or {@code null} to leave it unchanged
   */
  public ConfigRequestInitializer(String key, String userIp) {
    super(key, userIp);
  }

  /**
   * Final so that the common setup always runs. Subclasses customize through
   * initializeConfigRequest instead.
   */
  @Override
  public final void initializeJsonRequest(AbstractGoogleJsonClientRequest<?> request) throws IOException {
    // The key and userIp are applied first, so initializeConfigRequest sees them and can override
    // them.
    super.initializeJsonRequest(request);
    // Every request passed here must be a ConfigRequest. Attaching this initializer to another
    // client's requests throws ClassCastException.
    initializeConfigRequest((ConfigRequest<?>) request);
  }

  /**
   * Initializes Config request.
   *
   * <p>
   * Default implementation does nothing. Called from
   * {@link #initializeJsonRequest(AbstractGoogleJsonClientRequest)}.
   * </p>
   *
   * @throws IOException I/O exception
   */
  protected void initializeConfigRequest(ConfigRequest<?> request) throws IOException {
  }
}
