package com.appspot.welnovan_info_app_dev.devices;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Available OAuth 2.0 scopes for use with the Devices API.
 */
public class DevicesScopes {

  /** View your email address */
  public static final String USERINFO_EMAIL = "https://www.googleapis.com/auth/userinfo.email";

  /**
   * Private so the class only serves as a holder of scope constants.
   */
  private DevicesScopes() {
  }

  /**
   * Returns an unmodifiable set that contains all scopes declared by this class.
   */
  public static Set<String> all() {
    // A new set is built on each call and wrapped as unmodifiable, so callers cannot change the
    // scope list. A new scope constant must also be added here.
    Set<String> set = new HashSet<String>();
    set.add(USERINFO_EMAIL);
    return Collections.unmodifiableSet(set);
  }
}
