/*
 * Answers device-state questions: whether Bluetooth and location are on, whether the screen is
 * interactive, whether this app's process is in the foreground, and whether a Wi-Fi or cellular
 * network exists and actually reaches the internet. Every check reads system services through the
 * application context captured at construction. The internet check first runs the network check,
 * then probes a URL on a worker thread and receives the answer through an instance field.
 */
package com.welnovan.sdk.common;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.welnovan.sdk.internal.SdkEnv;
import com.welnovan.sdk.logging.BlkiLog;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

public final class FeatureValidator {

    /**
     * Application context taken in the constructor; every system service lookup below goes through
     * it.
     */
    private final Context context;

    /**
     * Serves both as the connect timeout of the probe request and as the longest time the caller
     * waits for the probe thread in join.
     */
    private static final int CONNECTION_TIMEOUT_MILLIS = 3000;

	/**
	 * Written by the probe thread and read by the caller after join; each check first resets it to
	 * false so an earlier true is not reported again.
	 */
	private boolean isConnectedToInternet;

	public FeatureValidator(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns information if bluetooth is on or off
     * @return boolean - state of bluetooth
     */
    public boolean bluetoothIsEnabled() {
        boolean enabled = false;
        try {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            // A device without an adapter is thrown and caught below, so it is logged like any
            // other failure and reported as disabled.
            if (btAdapter == null) {
                throw new Exception(" - C R I T I C A L - No BT module found");
            }
            enabled = btAdapter.isEnabled();
            BlkiLog.debug("bluetooth is enabled=" + enabled);
        }
        catch (Exception e) {
            enabled = false;
            BlkiLog.error("bluetoothIsEnabled.error: " + e.toString());
            e.printStackTrace();
        }
        return enabled;
    }

	@SuppressWarnings("deprecation")
	public boolean hasNetworkConnection(){
		BlkiLog.verbose("hasNetworkConnection");
		boolean hasNetwork = false;

		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {
			Network[] networks = connectivityManager.getAllNetworks();

			// One network with Wi-Fi or cellular transport is enough to make the result true; an
			// empty network list, or networks with only other transports, leaves it false.
			for (Network network : networks) {
				NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
				if (networkCapabilities != null) {
					hasNetwork |= networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
					hasNetwork |= networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
				}
			}
		}

		BlkiLog.verbose("hasNetworkConnection: " + hasNetwork);
		return hasNetwork;
	}

	public boolean isAppOnForeground() {
		boolean isOnForeground = false;

		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		if (activityManager != null) {
			final List<ActivityManager.RunningAppProcessInfo> processInfo = activityManager.getRunningAppProcesses();

			if (processInfo != null) {
				final String packageName = context.getPackageName();
				for (final ActivityManager.RunningAppProcessInfo appProcess : processInfo) {
					// Only a process whose name equals the package name counts, and its importance
					// must be exactly IMPORTANCE_FOREGROUND.
					if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
						isOnForeground = true;
						BlkiLog.debug("App is on foreground: " + appProcess.processName);
						break;
					}
				}
			}
		}

		return isOnForeground;
	}

	/**
	 * Requests a generate_204 endpoint on a background thread and waits up to
	 * {@link #CONNECTION_TIMEOUT_MILLIS} for the result.
	 * @return true if device is connected to internet, false otherwise
	 */
	public boolean isConnectedToInternet() {
		BlkiLog.debug("Check Internet Connection");
		// Reset first, so a return on any path below reports false unless this call's probe
		// succeeded.
		isConnectedToInternet = false;

		if (!hasNetworkConnection()) {
			BlkiLog.debug("Device has no network");
			return isConnectedToInternet;
		}

		try {
			// The request runs off the calling thread, since Android forbids network I/O on the
			// main thread; the caller blocks in join instead.
			Thread thread = new Thread() {
				@Override
				public void run() {
					HttpURLConnection urlConnection = null;

					try {
						urlConnection = (HttpURLConnection) new URL(SdkEnv.CONNECTIVITY_CHECK_URL).openConnection();
						urlConnection.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);

						// Success needs both a 204 status and a content length of 0; any other
						// status, a body, or an unknown length (-1) gives false.
						isConnectedToInternet = urlConnection.getResponseCode() == 204 && urlConnection.getContentLength() == 0;
					} catch (SocketTimeoutException e) {
						BlkiLog.warn("InternetConnectionRequest timeout: " + e.getMessage());
					} catch (Exception e) {
						BlkiLog.debug("InternetConnectionRequest.error: " + e.getMessage());
						BlkiLog.warn("InternetConnectionRequest failed");
					} finally {
						if (urlConnection != null) {
							urlConnection.disconnect();
						}
					}
				}
			};
			thread.start();
			// Waits at most 3000 ms; if the probe has not finished by then, the field still holds
			// false from the reset and that is what is returned.
			thread.join(CONNECTION_TIMEOUT_MILLIS);
		}
		catch (Exception e) {
			BlkiLog.debug("InternetConnectionRequestWait.error: " + e.getMessage());
			BlkiLog.error("InternetConnectionRequestWait failed");
		}

		BlkiLog.debug("Device has connection: " + isConnectedToInternet);
		return isConnectedToInternet;
	}

	public boolean isScreenOn() {
		PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		boolean isOn = powerManager.isInteractive();
		BlkiLog.debug("isScreenOn=" + isOn);
		return isOn;
	}


	/**
	 * Returns information if location is on or off
	 * @return boolean - state of location
	 */
	public boolean locationIsEnabled() {
		boolean enabled = true;
		// On API levels above P, LocationManager.isLocationEnabled decides; older versions read
		// the Secure LOCATION_MODE setting instead.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
			final LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			enabled = mgr != null && mgr.isLocationEnabled();
		}
		else {
			// A missing setting defaults to LOCATION_MODE_OFF, so it counts as disabled.
			int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
			enabled = mode != Settings.Secure.LOCATION_MODE_OFF;
		}
		return enabled;
	}
}
