package com.welnovan.sdk.config;

/**
 * Outcome of a cloud sync for one tag.
 */
public enum WelnovanDataSyncResult {
	
	/**
	 * Indicates that data was synced without problems.
	 */
	OK,
	/**
	 * Indicates that tag was deleted from the cloud.
	 */
	DELETED,
	/**
	 * Indicates the user has insufficient rights to read tag from the cloud
	 */
	UNAUTHORIZED
}
