/*
 * Runs device self-tests for JavaScript under the name "SelfTest". Charger and earphone presence
 * are answered at once from the battery broadcast and the audio device list. The timed tests start
 * a man-down detector, a no-movement monitor or a plug receiver. Each resolves its promise when
 * the expected event arrives, or stops listening and rejects with EventNotDetectedException once
 * testTimeoutSeconds have passed. The timers run on a Handler bound to the calling thread's
 * looper.
 */
package com.f24.ensplus.selftest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Handler;

import com.f24.ensplus.valviro.EventNotDetectedException;
import com.f24.ensplus.valviro.MissingSensorException;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import valviro.alert.ValviRoEvent;
import valviro.alert.ManDownEventListener;
import valviro.alert.NoMovementMonitor;
import valviro.alert.PlugEvent;

import sensors.ManDownDetector;

public class SelfTestModule extends ReactContextBaseJavaModule {
    private static final String TAG = "SelfTestModule";
    /**
     * Audio device types that count as earphones; Bluetooth outputs are not in this list, so they
     * never make the earphone check pass.
     */
    private static final List<Integer> EARPHONE_DEVICE_TYPES = new ArrayList<>(Arrays.asList(AudioDeviceInfo.TYPE_USB_HEADSET, AudioDeviceInfo.TYPE_USB_DEVICE, AudioDeviceInfo.TYPE_WIRED_HEADPHONES, AudioDeviceInfo.TYPE_WIRED_HEADSET));
    /**
     * Plug sources that count as a charger; 0 (running on battery) and the -1 default used below
     * are absent, so both give false.
     */
    private static final List<Integer> CHARGER_STATES = new ArrayList<>(Arrays.asList(
            BatteryManager.BATTERY_PLUGGED_AC, 
            BatteryManager.BATTERY_PLUGGED_USB,
            BatteryManager.BATTERY_PLUGGED_WIRELESS));

    public SelfTestModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SelfTest";
    }

    @ReactMethod
    public void checkChargerPluggedIn(Promise promise) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver only returns the current sticky battery intent and
        // subscribes to nothing.
        Intent batteryStatus = getReactApplicationContext().registerReceiver(null, ifilter);

        // Returns -1 when the extra is missing, and -1 is not in CHARGER_STATES, so the result is
        // false.
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean result = CHARGER_STATES.contains(status);
        promise.resolve(result);
    }    
    
    @ReactMethod
    public void checkEarphonePluggedIn(Promise promise) {
        AudioManager audioManager = (AudioManager) getReactApplicationContext().getSystemService(Context.AUDIO_SERVICE);        
        // GET_DEVICES_ALL covers both input and output devices, so a wired headset's microphone
        // alone is enough to resolve true.
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
        for (AudioDeviceInfo device : devices) { 
            if (EARPHONE_DEVICE_TYPES.contains(device.getType())) {
                promise.resolve(true);
                return;
            }
        }
        promise.resolve(false);
    }

    @ReactMethod
    public void checkManDownDetection(Integer sensitivity, Integer monitoringPeriod, Integer testTimeoutSeconds, Promise promise) {
        ManDownDetector manDownDetector = new ManDownDetector(getReactApplicationContext(), new ManDownEventListener() {
            @Override
            public void onEvent(ValviRoEvent event) {
                // Any other event is ignored, so only a man-down detection resolves the promise
                // before the timer fires.
                if (event == ValviRoEvent.MAN_DOWN_DETECTED) {
                    promise.resolve(null);
                }
            }
        });
        try {
            // If start throws MissingSensorException, the promise is rejected at once and the
            // timeout is never posted.
            manDownDetector.start(sensitivity, monitoringPeriod);
            final Handler handler = new Handler();
            // The delay is seconds times 1000 in int arithmetic, so 30 gives 30000 ms; the timer
            // is not cancelled on detection, so stop always runs here.
            handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    manDownDetector.stop();
                    promise.reject(new EventNotDetectedException("Man dow event not detected"));
                  }
                }, testTimeoutSeconds * 1000);
        } catch (MissingSensorException e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void checkNoMovementDetection(Integer threshold, Integer testTimeoutSeconds, Promise promise) {
        NoMovementMonitor noMovementDetector = new NoMovementMonitor(getReactApplicationContext(), new ManDownEventListener() {
            @Override
            public void onEvent(ValviRoEvent event) {
                // Only NO_MOVEMENT_DETECTED resolves; all other events are ignored.
                if (event == ValviRoEvent.NO_MOVEMENT_DETECTED) {
                    promise.resolve(null);
                }
            }
        });
        try {
            // Same pattern as the man-down test: a missing sensor rejects immediately, and
            // otherwise the monitor is always stopped when the timeout fires.
            noMovementDetector.start(threshold);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    noMovementDetector.stop();
                    promise.reject(new EventNotDetectedException("No movement event not detected"));
                  }
                }, testTimeoutSeconds * 1000);
        } catch (MissingSensorException e) {
            promise.reject(e);
        }
    }


    /**
     * Static pass-through that the receiver in checkCablePlugDetection uses, taking the module
     * instance as an explicit argument.
     */
    static boolean matchesChargerEvent(SelfTestModule obj, List<PlugEvent> eventsToListen, Intent intent) {
        return obj.isIntentActionValidChargerEvent(eventsToListen, intent);
    }

    static boolean matchesEarphoneEvent(SelfTestModule obj, List<PlugEvent> eventsToListen, Intent intent) {
        return obj.isIntentActionValidEarphoneEvent(eventsToListen, intent);
    }

    @ReactMethod
    public void checkCablePlugDetection(ReadableArray eventsToListen, Integer testTimeoutSeconds, Promise promise) {
        // Each string must equal a PlugEvent constant name; any other value throws
        // IllegalArgumentException before the receiver is registered.
        final List<PlugEvent> events = convertReadableArrayToPlugEventList(eventsToListen);
        final BroadcastReceiver testReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Charger actions are checked first; the earphone check skips the initial sticky
                // headset broadcast that registration delivers at once, so the current plug state
                // cannot pass the test by itself.
                if (matchesChargerEvent(SelfTestModule.this, events, intent)) {
                    promise.resolve(null);
                } else if (!isInitialStickyBroadcast() && matchesEarphoneEvent(SelfTestModule.this, events, intent)) {
                    promise.resolve(null);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        // One action per event, and both earphone events share one action; an empty array gives a
        // filter with no actions, so the test can only end by timing out.
        for(PlugEvent event : events) {
            intentFilter.addAction(mapEventToAction(event));
        }
        // The receiver is unregistered only by the timeout runnable, even if the promise was
        // already resolved.
        getReactApplicationContext().registerReceiver(testReceiver, intentFilter);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                getReactApplicationContext().unregisterReceiver(testReceiver);
                promise.reject(new EventNotDetectedException("Plug out event not detected"));
              }
            }, testTimeoutSeconds * 1000);
    }

    private List<PlugEvent> convertReadableArrayToPlugEventList(ReadableArray array) {
        List<PlugEvent> result = new ArrayList<>();
        // The raw cast assumes every element is a string; a non-string element fails with
        // ClassCastException while the loop reads it.
        ArrayList<String> objectList = (ArrayList<String>) (ArrayList) array.toArrayList();

        for (String obj : objectList) {
            result.add(PlugEvent.valueOf(obj));
        }

        return result;
    }

    private boolean isIntentActionValidChargerEvent(List<PlugEvent> eventsToListen, Intent intent) {
        if (eventsToListen.contains(PlugEvent.CHARGER_PLUG_IN) && Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())){
            return true;
        } else if (eventsToListen.contains(PlugEvent.CHARGER_PLUG_OUT) && Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
            return true;
        }
        return false;
    }

    private boolean isIntentActionValidEarphoneEvent(List<PlugEvent> eventsToListen, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())){
            // The "state" extra is greater than 0 when plugged in and 0 when unplugged; if the
            // extra is missing, it defaults to 0 and counts as a plug-out.
            if (eventsToListen.contains(PlugEvent.EARPHONE_PLUG_IN) && intent.getIntExtra("state", 0) > 0) {
                return true;
            } else if (eventsToListen.contains(PlugEvent.EARPHONE_PLUG_OUT) && intent.getIntExtra("state", 0) == 0) {
                return true;
            }
        }
        return false;
    }

    private String mapEventToAction(PlugEvent event) {
        // Both earphone events map to the headset plug action, and the direction is decided
        // afterwards from the state extra.
        switch(event) {
            case CHARGER_PLUG_IN :
                return Intent.ACTION_POWER_CONNECTED;
            case CHARGER_PLUG_OUT :
                return Intent.ACTION_POWER_DISCONNECTED;
            case EARPHONE_PLUG_OUT :
            case EARPHONE_PLUG_IN :
                return Intent.ACTION_HEADSET_PLUG;
            default :
                return null;
        }
    }
}
