package com.facebook.react;

import java.util.ArrayList;
import java.util.Arrays;

import evvivel.EvviVelPackage;
import keystore.SecureKeyStorePackage;

/**
 * The library packages that React Native's autolinking lists for the app (react-native-blob-util
 * and react-native-secure-key-store, whose packages stand in evvivel/ and keystore/).
 */
public class PackageList {
  private final ReactNativeHost reactNativeHost;

  public PackageList(ReactNativeHost reactNativeHost) {
    this.reactNativeHost = reactNativeHost;
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new EvviVelPackage(),
      new SecureKeyStorePackage()
    ));
  }
}
