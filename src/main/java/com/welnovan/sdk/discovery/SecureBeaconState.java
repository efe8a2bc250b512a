/*
 * The three states a secure beacon can be in: off, encrypted or decrypted.
 */
package com.welnovan.sdk.discovery;

public enum SecureBeaconState {
    OFF,
    ENCRYPTED,
    DECRYPTED
}
