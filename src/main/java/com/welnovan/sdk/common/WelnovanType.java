package com.welnovan.sdk.common;

/**
 * Every subtype listed here names this type in its own constructor, so the two enums must be
 * edited together.
 */
public enum WelnovanType {

	UNKNOWN (new WelnovanSubType[]{ WelnovanSubType.UNKNOWN },                                                      'X'),
	SMART_KEY (new WelnovanSubType[]{ WelnovanSubType.SMART_KEY_3 },                                                'K'),
	SMART_BEACON (new WelnovanSubType[]{ WelnovanSubType.SMART_BEACON_3, WelnovanSubType.SMART_BEACON_4_BASE, WelnovanSubType.SMART_BEACON_4_STERI_PROTOTYPE }, 'B'),
	/**
	 * Sensor beacons share the 'B' index with smart beacons, so the char alone cannot tell them
	 * apart.
	 */
	SENSOR_BEACON (new WelnovanSubType[]{ WelnovanSubType.SENSOR_BEACON_3 },                                 'B');

	private WelnovanSubType[] mSubTypes;

	private char mTypeIndex;

	WelnovanType (WelnovanSubType[] types, char index) {
		mSubTypes = types;
		mTypeIndex = index;
	}

	public WelnovanSubType[] getSubTypes() {
		return mSubTypes;
	}

	public char getTypeIndex() {
		return mTypeIndex;
	}
}
