package com.welnovan.sdk.info;

import android.content.Context;

import com.welnovan.sdk.cloud.WelnovanCloudError;
import com.welnovan.sdk.discovery.DiscoveryData;
import com.welnovan.sdk.logging.BlkiLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages {@link InfoData} and the communications with the Info (Repository)
 * backend.
 * <p>
 * The "InfoData" of a Welnovan is used to show information on the Welnovan like on
 * a screen.
 *
 * @see InfoData
 */
public final class WelnovanInfo {

	/**
	 * Passed as the int report type to the cloud. REPORT_TYPE_SEEN is not used by any public
	 * method here.
	 */
	private static final int REPORT_TYPE_SEEN  = 0;
	private static final int REPORT_TYPE_CLICK = 1;

	/**
	 * Default length of the timeout of cached InfoData items
	 */
	public static final int INFODATA_CACHETIMEOUT_DEFAULT = 1 * 30 * 60 * 1000;
	/**
	 * ISO code for English
	 */
	public static final String OUTPUTLANGUAGE_ENGLISH = "en-gb";
	/**
	 * ISO code for French
	 */
	public static final String OUTPUTLANGUAGE_FRENCH  = "fr-fr";
	/**
	 * ISO code for German
	 */
	public static final String OUTPUTLANGUAGE_GERMAN  = "de-de";
	private final BackendResolver mBackendResolver;


	WelnovanInfo(Context context) {
		mBackendResolver = new BackendResolver(context);
	}

	static InfoDataConditionState checkConditionState(final String condition, DiscoveryData discoveryData) {

		// Logged at error level even though it traces normal calls.
		BlkiLog.error("checkConditionState: welnovan=" + discoveryData.getWelnovanId() + " condition=" + condition);

		// return "not available" as default if no condition is set
		if (condition.isEmpty()) return InfoDataConditionState.CONDITION_NOT_AVAILABLE;

		try {
			// The parser is given VALUE_NOT_AVAILABLE to use as its fallback state (with
			// CONDITION_NOT_AVAILABLE it would never evaluate). A malformed condition lands in the
			// catch and yields CONDITION_NOT_AVAILABLE.
			JSONConditionParser parser = new JSONConditionParser(condition, InfoDataConditionState.VALUE_NOT_AVAILABLE);

			return parser.isOutputable(discoveryData.getBeaconSensorData());
		} catch (Exception e) {
			BlkiLog.error("checkConditionState: invalid condition string: " + condition);
		}

		return InfoDataConditionState.CONDITION_NOT_AVAILABLE;
	}

	/**
	 * Tries to extract a Welnovan ID out of QR codes
	 *
	 * @param barCodeString
	 *            a string read from a QR code
	 * @return the Welnovan ID as string
	 */
	public static String convertBarCodeToWelnovanId(String barCodeString) {
		return TagFormat.parseScannedCode(barCodeString);
	}

	/**
	 * Tries to extract a Welnovan ID out of NFC tags
	 *
	 * @param welnovanNfcTag
	 *            a string that is read from the NFC tag
	 * @return the Welnovan ID as string
	 */
	public static String convertNfcToWelnovanId(String welnovanNfcTag) {
		return TagFormat.parseNfcTag(welnovanNfcTag);
	}

	/**
	 * Extract the Welnovan IDs that identify the Bluetooth low energy Blukiis
	 *
	 * @param discoveryData  a list of {@link DiscoveryData} items
	 * @return the Welnovan IDs of the Bluetooth low energy Blukiis
	 */
	public static List<String> extractWelnovanIds(List<DiscoveryData> discoveryData) {
		List<String> result = new ArrayList<>();
		// Ids that isBleWelnovanId rejects are dropped, so the result can be shorter than the input.
		// Input order is kept.
		for (DiscoveryData data : discoveryData) {
			String welnovanId = data.getWelnovanId();
			if (Util.isBleWelnovanId(welnovanId)) {
				result.add(welnovanId);
			}
		}
		return result;
	}

	/**
	 * Reports a statistic event of a {@link InfoData} to the cloud.
	 *
	 * @param welnovanId
	 *            ID of the welnovan
	 * @param timeStamp
	 *            of the event
	 * @param reportType
	 *            type of the reported event
	 * @param listener
	 *            for callback after execution
	 */
	private void reportStatistic(String welnovanId, long timeStamp, int reportType, OnReportListener listener) {
		mBackendResolver.reportStatistic(welnovanId, timeStamp, reportType, listener);
	}

	/**
	 * Gather InfoBundles
	 *
	 * @param infoBundleIds
	 *            IDs of the InfoBundles to gather
	 * @param listener
	 *            Class implementing {@link WelnovanInfo.OnGetInfoBundlesListener}
	 *            - called on receiving InfoBundle(s) or error
	 */
	public void getInfoBundles(List<String> infoBundleIds, OnGetInfoBundlesListener listener) {
		// Blocks the calling thread while an earlier get request is still running, and throws
		// IllegalArgumentException on an empty list.
		mBackendResolver.getInfoBundles(infoBundleIds, listener);
	}

	/**
	 * Gather InfoData objects
	 *
	 * @param welnovanIds
	 *            the Blukiis of interest
	 * @param listener
	 *            Class implementing {@link OnGetInfoDataListener} - called on
	 *            receiving {@link InfoData} object(s) or error
	 */
	public void getInfoData(List<String> welnovanIds, OnGetInfoDataListener listener) {
		mBackendResolver.getInfoData(welnovanIds, listener);
	}

	/**
	 * @return Number of milliseconds cached {@link InfoData} objects are valid
	 * @see #setInfoDatacacheTimeout
	 */
	public int getInfoDatacacheTimeout() {
		return mBackendResolver.getInfoDataCacheTimeout();
	}

	/**
	 * Once a {@link InfoData} is clicked an the Click count should be
	 * incremented in the cloud.
	 *
	 * @param welnovanId
	 *            ID of the clicked welnovan
	 * @param timeStamp
	 * 			  of the click
	 * @param listener
	 *            for callback after execution
	 */
	public void reportClick(String welnovanId, long timeStamp, OnReportListener listener) {
		mBackendResolver.reportStatistic(welnovanId, timeStamp, REPORT_TYPE_CLICK, listener);
	}

	/**
	 * Once a {@link InfoData} item is viewed and the Violated count should be
	 * incremented in the cloud.
	 * <p>
	 * Part of reporting a violation is to submit a report message to explain
	 * the violation which includes language, sender name, sender's e-mail to
	 * contact the person and the message.
	 *
	 * @param infoData
	 *            the viewed info_data item
	 * @param language
	 *            of the report message
	 * @param name
	 *            of the sender
	 * @param email
	 *            of the sender to contact a person on the violation
	 * @param message
	 *            report message to explain the violation
	 * @param listener
	 *            for callback after execution
	 */
	public void reportInfoViolation(InfoData infoData, String language, String name, String email, String message, OnReportListener listener) {
		mBackendResolver.reportViolation(infoData, language, name, email, message, listener);
	}

	/**
	 * Modifies the Time-out of cached {@link InfoData} objects
	 * <p>
	 * Default is {@link #INFODATA_CACHETIMEOUT_DEFAULT}
	 *
	 * @param timeout
	 *            the new cache timeout in milliseconds
	 * @see #getInfoDatacacheTimeout()
	 */
	public void setInfoDatacacheTimeout(int timeout) {
		mBackendResolver.setInfoDataCacheTimeout(timeout);
	}

	public interface OnGetInfoBundlesListener {

		/**
		 * Called by {@link WelnovanInfo#getInfoBundles} on InfoBundle update
		 *
		 * @param infoBundles
		 *            A list with InfoBundles from the BackendResolver and or the
		 *            cache
		 * @param cachedInfoBundelsOnly
		 *            True if this information comes from the cache only
		 * @see WelnovanInfo#getInfoBundles
		 */
		void onGetInfoBundles(List<InfoBundleData> infoBundles, boolean cachedInfoBundelsOnly);

		/**
		 * Called by {@link WelnovanInfo#getInfoBundles} on error
		 *
		 * @param error  {@link WelnovanCloudError} object
		 * @see WelnovanInfo#getInfoBundles
		 */
		void onError(WelnovanCloudError error);
	}

	public interface OnGetInfoDataListener {

		/**
		 * Called by {@link WelnovanInfo#getInfoData} on InfoData update
		 *
		 * @param infoDataList
		 *            A list with InfoData items from the BackendResolver and or the
		 *            cache
		 * @param cachedInfoDataOnly
		 *            cache flag passed by the resolver
		 * @see WelnovanInfo#getInfoData
		 */
		void onGetInfoData(List<InfoData> infoDataList, boolean cachedInfoDataOnly);

		/**
		 * Called by {@link WelnovanInfo#getInfoData} on error
		 *
		 * @param error  {@link WelnovanCloudError} object
		 * @see WelnovanInfo#getInfoData
		 */
		void onError(WelnovanCloudError error);
	}

	public interface OnReportListener {

		/**
		 * Called on successful report
		 *
		 * @see WelnovanInfo#reportClick
		 * @see WelnovanInfo#reportInfoViolation
		 */
		void onReport();

		/**
		 * Called on error during reporting
		 *
		 * @param error
		 *            {@link WelnovanCloudError} object
		 * @see WelnovanInfo#reportClick
		 * @see WelnovanInfo#reportInfoViolation
		 */
		void onError(WelnovanCloudError error);
	}
}
