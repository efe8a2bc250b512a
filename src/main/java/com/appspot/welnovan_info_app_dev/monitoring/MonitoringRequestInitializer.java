package com.appspot.welnovan_info_app_dev.monitoring;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.googleapis.services.json.CommonGoogleJsonClientRequestInitializer;

import java.io.IOException;

/**
 * Monitoring request initializer for setting properties like key and userIp.
 *
 * <p>
 * The simplest usage is to use it to set the key parameter:
 * </p>
 *
 * <pre>
 public static final GoogleClientRequestInitializer KEY_INITIALIZER =
 new MonitoringRequestInitializer(KEY);
 * </pre>
 *
 * <p>
 * There is also a constructor to set both the key and userIp parameters:
 * </p>
 *
 * <pre>
 public static final GoogleClientRequestInitializer INITIALIZER =
 new MonitoringRequestInitializer(KEY, USER_IP);
 * </pre>
 *
 * <p>
 * If you want to implement custom logic, extend it like this:
 * </p>
 *
 * <pre>
 public static class MyRequestInitializer extends MonitoringRequestInitializer {

  {@literal @}Override
  public void initializeMonitoringRequest(MonitoringRequest<?> request) {
    // custom logic
  }
}
 * </pre>
 *
 * <p>
 * Finally to set the key and userIp parameters and insert custom logic, extend it like this:
 * </p>
 *
 * <pre>
 public static class MyRequestInitializer2 extends MonitoringRequestInitializer {

  public MyRequestInitializer2() {
    super(KEY, USER_IP);
  }

  {@literal @}Override
  public void initializeMonitoringRequest(MonitoringRequest<?> request) {
    // custom logic
  }
}
 * </pre>
 */
public class MonitoringRequestInitializer extends CommonGoogleJsonClientRequestInitializer {

  /**
   * With no arguments, neither key nor userIp is set on requests, and only the custom hook can add
   * parameters.
   */
  public MonitoringRequestInitializer() {
  }

  public MonitoringRequestInitializer(String key) {
    super(key);
  }

  /**
   * Both values are applied to every request this initializer sees, before the custom hook runs.
   */
  public MonitoringRequestInitializer(String key, String userIp) {
    super(key, userIp);
  }

  /**
   * This is final so the order stays fixed: the common key and userIp first, then the custom hook,
   * which can therefore override them. The cast throws if a request from another client reaches
   * here.
   */
  @Override
  public final void initializeJsonRequest(AbstractGoogleJsonClientRequest<?> request)
      throws IOException {
    super.initializeJsonRequest(request);
    initializeMonitoringRequest((MonitoringRequest<?>) request);
  }

  /**
   * Initializes monitoring request.
   *
   * <p>
   * Default implementation does nothing. Called from
   * {@link #initializeJsonRequest(AbstractGoogleJsonClientRequest)}.
   * </p>
   *
   * @throws IOException I/O exception
   */
  protected void initializeMonitoringRequest(MonitoringRequest<?> request) throws IOException {
  }
}
