package com.facebook.react;

import java.util.ArrayList;
import java.util.Arrays;

import evvivel.EvviVelPackage;
import keystore.SecureKeyStorePackage;
import splash.SplashScreenPackage;

/**
 * The library packages that React Native's autolinking lists for the app (react-native-blob-util,
 * react-native-secure-key-store and react-native-splash-screen, whose packages stand in evvivel/,
 * keystore/ and splash/).
 */
public class PackageList {
  private final ReactNativeHost reactNativeHost;

  public PackageList(ReactNativeHost reactNativeHost) {
    this.reactNativeHost = reactNativeHost;
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new EvviVelPackage(),
      new SecureKeyStorePackage(),
      new SplashScreenPackage()
    ));
  }
}
