/*
 * Defines validation result codes as int constants. VALID is 0, and each error code is a single
 * bit used only once across bits 0 through 26. A validate method can therefore combine several
 * failures in one int, and a caller can test for one with a bitwise AND.
 */
package com.welnovan.sdk.config.datatype;

public final class Validation 
{
    // Generic
    public static final int VALID = 0;
    
    // iBeacon related
    public static final int ERROR_IBEACON_UUID              = 1 << 0;
    /**
     * Bits 0..4 cover iBeacon fields and bits 5..7 cover Eddystone fields.
     */
    public static final int ERROR_IBEACON_MAJOR             = 1 << 1;
    public static final int ERROR_IBEACON_MINOR             = 1 << 2;
    public static final int ERROR_IBEACON_MEASURED_POWER    = 1 << 3;
    public static final int ERROR_IBEACON_MINOR_ALTERNATION = 1 << 4;
    
    // Eddystone related
    public static final int ERROR_EDDYSTONE_NAMESPACE       = 1 << 5;
    public static final int ERROR_EDDYSTONE_INSTANCE        = 1 << 6;
    public static final int ERROR_EDDYSTONE_URL             = 1 << 7;
    
    // TX Power
    public static final int ERROR_TXPOWER_LOWEST            = 1 << 14;
    /**
     * The TX power codes take bits 14..17, above the Smart Beacon bits 8..13 declared after them,
     * so bit order does not follow declaration order.
     */
    public static final int ERROR_TXPOWER_LOW               = 1 << 15;
    public static final int ERROR_TXPOWER_MEDIUM            = 1 << 16;
    public static final int ERROR_TXPOWER_HIGH              = 1 << 17;
        
    // Smart Beacon
    public static final int ERROR_ADVERTISING_INTERVAL      = 1 << 8;
    public static final int ERROR_ADVERTISING_TYPE          = 1 << 9;
    public static final int ERROR_EVENT_TRIGGER             = 1 << 10;
    public static final int ERROR_EVENT_DURATION            = 1 << 11;
    public static final int ERROR_EVENT_TIMER_INTERVAL      = 1 << 12;
    /**
     * A result of 8704 holds bits 13 and 9, that is ERROR_FRAMES and ERROR_ADVERTISING_TYPE;
     * (result & ERROR_FRAMES) != 0 detects the first of them.
     */
    public static final int ERROR_FRAMES                    = 1 << 13;
    /**
     * The day-time codes resume at bit 18, just past the TX power bits.
     */
    public static final int ERROR_DAYTIME_START_HOUR        = 1 << 18;
    public static final int ERROR_DAYTIME_START_MINUTE      = 1 << 19;
    public static final int ERROR_DAYTIME_STOP_HOUR         = 1 << 20;
    public static final int ERROR_DAYTIME_STOP_MINUTE       = 1 << 21;
    
    // Connectable Beacon
    public static final int ERROR_CONNECTION_INTERVAL       = 1 << 22;
    /**
     * The connection codes use bits 22..24, and the energy-save codes that follow use bits 25 and
     * 26.
     */
    public static final int ERROR_CONNECTION_LATENCY        = 1 << 23;
    public static final int ERROR_CONNECTION_TIMEOUT        = 1 << 24;
    
    // Energy Save Mode
    public static final int ERROR_ENERGY_SAVE_INTERVAL      = 1 << 25;
    public static final int ERROR_ENERGY_SAVE_DURATION      = 1 << 26;
}
