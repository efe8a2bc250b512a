package com.welnovan.sdk.config;

/**
 * used to compare Welnovan device firmware version with available (target) version
 */
public enum FirmwareVersionStatus {
    IS_LATEST,
    UPDATE_AVAILABLE,
    UNKNOWN
}
