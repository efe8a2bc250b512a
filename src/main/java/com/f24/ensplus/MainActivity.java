/*
 * Hosts the React Native UI and connects platform events to it. onCreate runs a fixed startup
 * order: detect a first install or upgrade, apply the status bar colour and splash, create the
 * default notification channel and remove old ones, get the NFC adapter, move beacon scanning to a
 * foreground service, record the launch intent, then start the StartupManager. Intents that arrive
 * later reach JavaScript directly through onNewIntent, either as NFC_DISCOVERED with the tag
 * string or under the rescue_team or time_elapsed action name. NFC foreground dispatch is switched
 * on in onResume and off in onPause.
 */
package com.f24.ensplus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import beaconmonitor.BeaconMonitorController;

import com.f24.ensplus.valviro.ValviRoModule;
import com.f24.ensplus.nfc.NfcModule;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import de.btdalarm.mobile.R;

import nfctag.NfcTagReader;
import nfctag.TagReadCallback;

import app.notification.ChannelBuilder;
import app.notification.MonitoringNotifier;

import org.altbeacon.beacon.BeaconManager;

import platform.ValviRoPreferences;

import scanservice.ScanServiceState;

import splash.SplashScreenHelper;

import startup.StartupManager;

import storage.BeaconMonitorState;
import storage.VersionUpgradeHandler;

public class MainActivity extends ReactActivity {

  /**
   * Set once in setupNfcAdapter and null on devices without NFC; onPause and onResume pass it to
   * NfcModule unchanged.
   */
  private NfcAdapter nfcAdapter;

  @Override
  protected String getMainComponentName() {
    // Name of the JavaScript root component that the delegate mounts.
    return "SerinusMobile";
  }

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    // Whether Fabric is used comes from the default new-architecture entry point flag.
    return new com.facebook.react.defaults.DefaultReactActivityDelegate(this,
        getMainComponentName(), com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.getFabricEnabled()
    );
  }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Each configuration change is re-sent as a broadcast with action onConfigurationChanged,
        // with the Parcelable Configuration under newConfig, for any receiver registered for it.
        Intent intent = new Intent("onConfigurationChanged");
        intent.putExtra("newConfig", newConfig);
        this.sendBroadcast(intent);
    }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Passing null instead of savedInstanceState stops the framework from restoring saved view and
    // fragment state, so the React view always starts fresh.
    super.onCreate(null);

    // checkVersionUpgrade writes the current version code as a side effect, so it is true on first
    // install or after an update and false on a second call in the same launch: it runs once.
    boolean upgraded = checkVersionUpgrade();
    if(upgraded) {
      VersionUpgradeHandler.handleUpgrade(this);
    }
    setStatusBarTheme();
    SplashScreenHelper.show(this, R.style.SplashTheme);
    ChannelBuilder.createDefaultChannel(this);
    // Removes the old channel ids only when checkVersionUpgrade reported a first install or an
    // upgrade.
    deleteLegacyNotificationChannels(upgraded);
    // Must run before onResume, which hands nfcAdapter to foreground dispatch.
    setupNfcAdapter();
    handleValviRoIntent();
    configureBeaconScanning();
    View root = findViewById(android.R.id.content);
    // Touch events are discarded whenever another visible window covers this activity.
    root.setFilterTouchesWhenObscured(true);
    // Unlike onNewIntent, which emits to JavaScript, the launch intent's action or tag is only
    // written to preferences.
    handleLaunchIntent(getIntent());
    StartupManager.getInstance().start(this, true);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Tells the React instance manager that its host is gone, after the activity's own teardown.
    getReactInstanceManager().onHostDestroy();
  }

  @Override
  public void onNewIntent(Intent intent) {
    String action = intent.getAction();
    if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
        || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
      Tag tag = NfcModule.getNfcTagFromIntent(intent);
      handleNfcTag(tag);
    } else if ("rescue_team".equals(action) || "time_elapsed".equals(action)) {
        // Emitted only if a React context exists at this moment; otherwise nothing is emitted or
        // stored.
        ReactContext context = getReactInstanceManager().getCurrentReactContext();
        if(context != null) {
          context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(action, null);
        }
    } else {
      // Any other action gets ReactActivity's default handling.
      super.onNewIntent(intent);
    }
  }

  @Override
  protected void onPause() {
    // Dispatch stops before super.onPause and starts after super.onResume, so it is active only
    // while the activity is in the foreground.
    NfcModule.stopForegroundDispatch(this, nfcAdapter);
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    NfcModule.setupForegroundDispatch(this, nfcAdapter);
  }

  private void deleteLegacyNotificationChannels(boolean upgraded) {
    if( ! upgraded) {
      return;
    }

    ChannelBuilder builder = new ChannelBuilder();
    builder.deleteChannel(this, "info");
    builder.deleteChannel(this, "normal");
    builder.deleteChannel(this, "urgent");
    builder.deleteChannel(this, "time_elapsed");
    builder.deleteChannel(this, "feedback_messages");
    builder.deleteChannel(this, "feedback_messages_with_vibration");
  }

  /**
   * A null intent is ignored. commit writes synchronously, so launch_event or discovered_tag_key
   * is on disk before startup continues.
   */
  private void handleLaunchIntent(Intent intent) {
    if(intent == null) {
      return;
    }

    String action = intent.getAction();
    if ("rescue_team".equals(action) || "time_elapsed".equals(action)) {
      SharedPreferences.Editor editor = ValviRoPreferences.getPreferencesEditor(this);
      editor.putString("launch_event", action);
      editor.commit();
    } else if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
        || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
      Tag tag = NfcModule.getNfcTagFromIntent(intent);
      new NfcTagReader(tag, new TagReadCallback() {
        @Override
        public void onTagRead(String tag) {
          SharedPreferences.Editor editor = ValviRoPreferences.getPreferencesEditor(MainActivity.this);
          editor.putString("discovered_tag_key", tag);
          editor.commit();
        }
      }).execute();
    }
  }

  private void handleNfcTag(Tag tag) {
    // A null tag is skipped. Otherwise the string read from the tag is emitted as NFC_DISCOVERED
    // under the key tag, if a React context exists when the callback runs.
    if (tag != null) {
      new NfcTagReader(tag, new TagReadCallback() {
        @Override
        public void onTagRead(String tag) {
            ReactContext context = getReactInstanceManager().getCurrentReactContext();
            if(context != null) {
              WritableMap params = Arguments.createMap();
              params.putString("tag", tag);
              context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("NFC_DISCOVERED", params);
            }
        }
      }).execute();
    }
  }

  /**
   * Compares the installed versionCode with the one stored under version_code, which reads as 0
   * when absent. Example: stored 41 and installed 42 gives true; stored 42 and installed 42 gives
   * false; nothing stored gives true. If the package lookup throws NameNotFoundException, nothing
   * is written and the method returns false.
   */
  private boolean checkVersionUpgrade() {
    try {
      int currentVersionCode = getPackageManager().getPackageInfo(
          getPackageName(), 0).versionCode;

      int lastVersionCode = ValviRoPreferences.getPreferences(this).getInt("version_code", 0);
      SharedPreferences.Editor editor = ValviRoPreferences.getPreferencesEditor(this);
      editor.putInt("version_code", currentVersionCode);
      editor.commit();
      return lastVersionCode == 0 || currentVersionCode > lastVersionCode;
    } catch (PackageManager.NameNotFoundException e) {
      // ignore
    }

    return false;
  }

  /**
   * When scheduled scan jobs are enabled, beacon scanning moves to a foreground service that shows
   * the monitoring notification with notification id 4, and scheduled jobs are turned off.
   */
  private void configureBeaconScanning() {
    BeaconManager beaconManager = BeaconManager.getInstanceForApplication(this);
    MonitoringNotifier monitoringNotifier = new MonitoringNotifier(this);
    boolean monitoringWasReenabled = false;
    BeaconMonitorState beaconState = null;
    String[] scanServices = null;
    Context applicationContext = getApplicationContext();

    if(beaconManager.getScheduledScanJobsEnabled()) {
      Log.i(TAG, "Enabling foreground service scanning for BLE beacons...");
      // The monitoring and scan service state is captured before all notifiers are removed, so the
      // restore below knows what to re-register once the scan mode has switched.
      if(beaconManager.isAnyConsumerBound()) {
        Log.i(TAG, "Stopping monitoring services temporarily...");
        monitoringWasReenabled = true;

        beaconState = BeaconMonitorController.captureState(applicationContext, true);
        scanServices = ScanServiceState.capture(applicationContext, true);
        beaconManager.removeAllMonitorNotifiers();
        beaconManager.removeAllRangeNotifiers();
      }

      beaconManager.enableForegroundServiceScanning(monitoringNotifier.getNotification(), 4);
      beaconManager.setEnableScheduledScanJobs(false);
    }
    // monitoringWasReenabled is true only when the capture above ran, so the restore runs only in
    // that case.
    if(monitoringWasReenabled) {
      if(beaconState != null) {
        BeaconMonitorController.restoreState(beaconState, applicationContext);
      }
      if(scanServices.length > 0) {
        ScanServiceState.restore(scanServices, applicationContext);
      }
    }
  }

  private void handleValviRoIntent() {
    Intent intent = getIntent();
    String action = intent.getAction();
    if("time_elapsed".equals(action)) {
      // getInstance is called with a new ReactApplicationContext wrapping this activity, and the
      // returned instance is not kept.
      ValviRoModule.getInstance(new ReactApplicationContext(this));
    }
  }

  private void setStatusBarTheme() {
    Window window = getWindow();
    int colorCode = Color.parseColor("#F7F8F9");

    Log.i(TAG, "SETTING TOOLBAR THEME:" + "#F7F8F9");

    window.setStatusBarColor(colorCode);
  }

  private void setupNfcAdapter() {
    // getDefaultAdapter returns null when the device has no NFC hardware.
    nfcAdapter = NfcAdapter.getDefaultAdapter(this);

    // Log when the device supports NFC but it is disabled.
    if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
      Log.d(TAG, "NFC is disabled.");
    }
  }

  /**
   * Log tag used by this activity's log calls.
   */
  private static final String TAG = "MainActivity";
}
