package com.appspot.welnovan_info_app_dev.config;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Available OAuth 2.0 scopes for use with the Config API.
 */
public class ConfigScopes {

  /** View your email address */
  public static final String USERINFO_EMAIL = "https://www.googleapis.com/auth/userinfo.email";

  /**
   * Returns an unmodifiable set that contains all scopes declared by this class.
   */
  public static Set<String> all() {
    // A new set is built on each call. Wrapping it makes add or remove throw
    // UnsupportedOperationException.
    Set<String> set = new HashSet<String>();
    set.add(USERINFO_EMAIL);
    return Collections.unmodifiableSet(set);
  }

  /**
   * The private constructor means the class is used only through its constants and all().
   */
  private ConfigScopes() {
  }
}
