package com.appspot.welnovan_info_app_dev.monitoring;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Available OAuth 2.0 scopes for use with the monitoring API.
 */
public class MonitoringScopes {

  /** View your email address */
  public static final String USERINFO_EMAIL = "https://www.googleapis.com/auth/userinfo.email";

  /**
   * The private constructor stops instantiation. The class only holds scope constants.
   */
  private MonitoringScopes() {
  }

  /**
   * Returns an unmodifiable set that contains all scopes declared by this class.
   */
  public static Set<String> all() {
    // A new set is built on each call. The returned view is unmodifiable, so adding to it throws.
    Set<String> set = new HashSet<String>();
    set.add(USERINFO_EMAIL);
    return Collections.unmodifiableSet(set);
  }
}
