package com.appspot.welnovan_info_app_dev.mobileclient;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Available OAuth 2.0 scopes for use with the Mobileclient.
 */
public class MobileclientScopes {

  /** View your E-mail address */
  public static final String USERINFO_EMAIL = "https://www.googleapis.com/auth/userinfo.email";

  /**
   * Returns an unmodifiable set that contains all scopes declared by this class.
   */
  public static Set<String> all() {
    // Builds a new set on each call. The returned view rejects changes with
    // UnsupportedOperationException.
    Set<String> set = new HashSet<String>();
    set.add(USERINFO_EMAIL);
    return Collections.unmodifiableSet(set);
  }

  /**
   * Private: the class has only static members and is never instantiated.
   */
  private MobileclientScopes() {
  }
}
