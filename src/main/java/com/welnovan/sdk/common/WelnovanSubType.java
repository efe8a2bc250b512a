/*
 * Maps three-digit firmware base codes to device subtypes, each tied to a WelnovanType and a
 * display label. from() resolves a firmware string to its subtype and falls back to UNKNOWN.
 */
package com.welnovan.sdk.common;

public enum WelnovanSubType {

	UNKNOWN             ("000", WelnovanType.UNKNOWN, "no welnovan"),
	SMART_KEY_3         ("001", WelnovanType.SMART_KEY, "welnovan Smart Key"),
	SMART_BEACON_3      ("002", WelnovanType.SMART_BEACON, "welnovan Smart Beacon"),
	SMART_BEACON_4_BASE ("006", WelnovanType.SMART_BEACON, "welnovan Smart Beacon"),
	@Deprecated
	SMART_BEACON_4_STERI_PROTOTYPE ("007", WelnovanType.SMART_BEACON, "welnovan Smart Beacon"),
	SENSOR_BEACON_3     ("003", WelnovanType.SENSOR_BEACON, "welnovan Sensor Beacon")
	;

	private String mFirmwareBase;

	private WelnovanType mType;

	private String mLabel;

	WelnovanSubType (String firmwareBase, WelnovanType type, String label) {
		mFirmwareBase = firmwareBase;
		mType = type;
		mLabel = label;
	}

	public static WelnovanSubType from(String firmware) {
		// Null and strings of two characters or fewer go straight to UNKNOWN. Otherwise the match
		// is exact string equality, so "002" gives SMART_BEACON_3 but "0021" gives UNKNOWN.
		if (firmware != null && firmware.length() > 2) {
			for (WelnovanSubType welnovanType : WelnovanSubType.values()) {
				if (welnovanType.getFirmwareBase().equals(firmware)) {
					return welnovanType;
				}
			}
		}
		return WelnovanSubType.UNKNOWN;
	}

	public String getFirmwareBase() {
		return mFirmwareBase;
	}

	public String getLabel() {
		return mLabel;
	}

	public WelnovanType getType() {
		return mType;
	}
}
