package com.welnovan.sdk.common;

import java.util.function.Supplier;

/**
 * Every subtype listed here names this type in its own constructor, so the two enums must be
 * edited together. The subtype lists are read on first use, so either enum may be loaded first.
 */
public enum WelnovanType {

	UNKNOWN (() -> new WelnovanSubType[]{ WelnovanSubType.UNKNOWN },                                                      'X'),
	SMART_KEY (() -> new WelnovanSubType[]{ WelnovanSubType.SMART_KEY_3 },                                                'K'),
	SMART_BEACON (() -> new WelnovanSubType[]{ WelnovanSubType.SMART_BEACON_3, WelnovanSubType.SMART_BEACON_4_BASE, WelnovanSubType.SMART_BEACON_4_STERI_PROTOTYPE }, 'B'),
	/**
	 * Sensor beacons share the 'B' index with smart beacons, so the char alone cannot tell them
	 * apart.
	 */
	SENSOR_BEACON (() -> new WelnovanSubType[]{ WelnovanSubType.SENSOR_BEACON_3 },                                 'B');

	private Supplier<WelnovanSubType[]> mSubTypes;

	private char mTypeIndex;

	WelnovanType (Supplier<WelnovanSubType[]> types, char index) {
		mSubTypes = types;
		mTypeIndex = index;
	}

	public WelnovanSubType[] getSubTypes() {
		return mSubTypes.get();
	}

	public char getTypeIndex() {
		return mTypeIndex;
	}
}
