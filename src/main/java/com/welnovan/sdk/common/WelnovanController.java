package com.welnovan.sdk.common;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.welnovan.sdk.cloud.WelnovanCloud;
import com.welnovan.sdk.config.Welnovan;
import com.welnovan.sdk.config.DataManager;
import com.welnovan.sdk.config.SmartBeacon;
import com.welnovan.sdk.config.SmartKey;
import com.welnovan.sdk.discovery.WelnovanClient;
import com.welnovan.sdk.info.WelnovanInfo;
import com.welnovan.sdk.internal.ApiKeyValidator;
import com.welnovan.sdk.logging.BlkiLog;

/**
 * Process-wide singleton; init() must run once before getInstance(), otherwise getInstance()
 * throws.
 */
public final class WelnovanController {

	private final Context mContext;

	private WelnovanInfo mWelnovanInfo;

	private WelnovanCloud mWelnovanCloud;

	private DataManager mDataManager;

	private WelnovanClient mWelnovanClient;

	private static WelnovanController mInstance;

	/**
	 * Creates an instance of the {@link WelnovanController}, the {@link Context} is needed to create
	 * some internal logic.
	 *
	 * @param context needed to create some internal logic
	 */
	private WelnovanController(Context context) {
		// The application context is kept and passed on to every lazily created component.
		mContext = context.getApplicationContext();

		// Runs before any component exists, so construction fails early when the API key check
		// throws.
		ApiKeyValidator.requireApiKey(context);
	}

	/**
	 * Created lazily through reflection on first call; if creation fails the error is logged and
	 * null is returned, and the next call tries again.
	 */
	public WelnovanCloud getCloud() {
		if (mWelnovanCloud == null) {
			try {
				mWelnovanCloud = (WelnovanCloud) Util.createInstance(WelnovanCloud.class.getName(), mContext, Context.class);
			} catch (Exception e) {
				BlkiLog.error("getCloud.error: " + e.getMessage());
			}
		}
		return mWelnovanCloud;
	}

	/**
	 * Same lazy pattern as getCloud(): may return null after a logged failure and retries on the
	 * next call.
	 */
	public DataManager getConfigDataManager() {
		if (mDataManager == null) {
			try {
				mDataManager = (DataManager) Util.createInstance(DataManager.class.getName(), mContext, Context.class);
			} catch (Exception e) {
				BlkiLog.error("getConfigDataManager.error: " + e.getMessage());
			}
		}
		return mDataManager;
	}

	/**
	 * Same lazy pattern; callers must handle a null client when reflective creation fails.
	 */
	public WelnovanClient getDiscoveryClient() {
		if (mWelnovanClient == null) {
			try {
				mWelnovanClient = (WelnovanClient) Util.createInstance(WelnovanClient.class.getName(), mContext, Context.class);
			} catch (Exception e) {
				BlkiLog.error("getDiscoveryClient.error: " + e.getMessage());
			}
		}
		return mWelnovanClient;
	}

	/**
	 * Creates an instance of the {@link WelnovanInfo}.
	 *
	 * @return {@link WelnovanInfo} instance
	 */
	public WelnovanInfo getInfoClient() {
		// The four lazy getters are not synchronized, so concurrent first calls may each create an
		// instance.
		if (mWelnovanInfo == null) {
			try {
				mWelnovanInfo = (WelnovanInfo) Util.createInstance(WelnovanInfo.class.getName(), mContext, Context.class);
			} catch (Exception e) {
				BlkiLog.error("getWelnovanInfoClient.error: " + e.getMessage());
			}
		}
		return mWelnovanInfo;
	}

	/**
	 * Unlike the getters, this builds a new object on every call; the target class needs a
	 * (Context, BluetoothDevice) constructor, and any failure yields null.
	 */
	private <T extends Welnovan> T getNewWelnovanConfig(BluetoothDevice device, Class<T> clazz){
		try {
			Object[] objects = new Object[] {mContext, device};
			Class<?>[] classes = new Class[] {Context.class, BluetoothDevice.class};
			return (T) Util.createInstance(clazz.getName(), objects, classes);
		}
		catch (Exception e) {
			BlkiLog.error("getNewWelnovanConfig.error: " + e.getMessage());
		}
		return null;
	}

	public SmartBeacon getNewSmartBeaconConfig(BluetoothDevice device) {
		return getNewWelnovanConfig(device, SmartBeacon.class);
	}

	public SmartKey getNewSmartKeyConfig(BluetoothDevice device) {
		return getNewWelnovanConfig(device, SmartKey.class);
	}

	public Welnovan getNewWelnovanConfig(BluetoothDevice device) {
		return getNewWelnovanConfig(device, Welnovan.class);
	}

	/* Static */

	/**
	 * Initiate an instance of the {@link WelnovanController}
	 * @param context
	 */
	public static synchronized WelnovanController init(Context context) {
		if (mInstance != null) {
			throw new RuntimeException("WelnovanController has been initialized yet, please call getInstance() instead!");
		}
		mInstance = new WelnovanController(context);
		return mInstance;
	}

	/**
	 * Returns the current {@link WelnovanController} instance.
	 * The {@link WelnovanController} can be initialized using {@link #init(Context)}. It is a normal best practice to place the call
	 * into your {@link android.app.Application} class to ensure that you only have
	 * one instance of the {@link WelnovanController} during the apps runtime.
	 *
	 * @return instance of {@link WelnovanController}
	 */
	public static synchronized WelnovanController getInstance() {
		// Throws rather than returning null, so callers never get an uninitialised controller.
		if (mInstance == null) {
			throw new RuntimeException("WelnovanController has not been initialized yet, please call init() instead!");
		}
		return mInstance;
	}
}
