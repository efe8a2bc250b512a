/*
 * Sets up the process before any activity runs and supplies the React Native host. onCreate
 * initializes SoLoader, registers the orientation lifecycle callbacks, then sets up the location
 * SDK controller; if the key check throws, a client is created through LocationHelper instead. The
 * host loads the JavaScript entry module index with developer support and the new architecture
 * off. Its package list is the autolinked packages followed by fifteen app packages.
 */
package com.f24.ensplus;

import addons.AddonsPackage;

import android.app.Application;

import beaconmonitor.BeaconPackage;

import com.welnovan.sdk.common.WelnovanController;
import com.welnovan.sdk.common.MissingApiKeyException;
import com.welnovan.sdk.common.UnverifiedApiKeyException;
import com.f24.ensplus.selftest.SelfTestPackage;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;

import components.ComponentsPackage;

import extensions.ExtensionsPackage;

import features.FeaturesPackage;

import integration.IntegrationPackage;

import java.util.List;

import app.location.monitor.LocationHelper;
import location.LocationPackage;

import nfctag.NfcTagPackage;

import notification.NotificationPackage;

import org.wonday.orientation.OrientationActivityLifecycle;

import plugins.PluginsPackage;

import services.ServicesPackage;

import support.SupportPackage;

import tools.ToolsPackage;

import utilities.UtilitiesPackage;

public class MainApplication extends Application implements ReactApplication {

  @Override
  public void onCreate() {
    super.onCreate();
    // SoLoader must be initialized before React Native loads its native libraries; false turns off
    // native exopackage loading.
    com.facebook.soloader.SoLoader.init(this, false);
    registerActivityLifecycleCallbacks(OrientationActivityLifecycle.getInstance());

    this.initWelnovan();
  }

  private void initWelnovan() {
    try {
      // If the API key is missing or cannot be verified, welnovanController stays null and a client
      // is created through LocationHelper instead.
      welnovanController = WelnovanController.init(this);
    } catch (UnverifiedApiKeyException.NoInternetConnectionException | UnverifiedApiKeyException | MissingApiKeyException e) {
      LocationHelper.createWelnovanClient(this.getApplicationContext());
    }
  }

  /**
   * Holds the controller only when init succeeds; it stays null on any of the caught exceptions.
   */
  private WelnovanController welnovanController;

  private final ReactNativeHost reactNativeHost = new DefaultReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      // With developer support off, the JavaScript bundle packaged with the app is used rather
      // than a development server.
      return false;
    }

    @Override
    protected String getJSMainModuleName() {
      return "index";
    }

    @Override
    protected List<ReactPackage> getPackages() {
      @SuppressWarnings("UnnecessaryLocalVariable")
      List<ReactPackage> packages = new PackageList(this).getPackages();

      packages.add(new NotificationPackage());
      packages.add(new PluginsPackage());
      packages.add(new NfcTagPackage());
      packages.add(new ExtensionsPackage());
      packages.add(new IntegrationPackage());
      packages.add(new AddonsPackage());
      packages.add(new ServicesPackage());
      packages.add(new LocationPackage());
      packages.add(new ComponentsPackage());
      packages.add(new BeaconPackage());
      packages.add(new FeaturesPackage());
      packages.add(new SupportPackage());
      packages.add(new SelfTestPackage());
      packages.add(new ToolsPackage());
      packages.add(new UtilitiesPackage());

      return packages;
    }

    @Override
    protected boolean isNewArchEnabled() {
      // Returns false, so this host runs on the old React Native architecture.
      return false;
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }
}
