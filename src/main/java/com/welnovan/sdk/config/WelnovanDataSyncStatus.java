package com.welnovan.sdk.config;

/**
 * How much of a tag has been downloaded from the cloud.
 */
public enum WelnovanDataSyncStatus {
	
	/**
	 * Indicates that no data has been downloaded.
	 */
	NONE,
	/**
	 * Indicates that only the status data was synced.
	 */
	STATUS,
	/**
	 * Indicates that all configuration data was synced.
	 */
	DATA
}
