/*
 * Decodes device capability bitmasks into a set of named Command constants and answers whether a
 * given WelnovanAction is supported. The constructor picks a decoder by CommandSetType and tests
 * each constant of that group against the raw mask. It always adds UNIVERSAL. merge runs the same
 * decoding on other instances' masks and marks this one MULTISET. checkAction maps an action to
 * one Command through getCommandFromAction and reports whether that constant was collected. Some
 * mappings depend on feature flags already in the set or on the device type given at construction,
 * so those results depend on which sets were merged before the call.
 */
package com.welnovan.sdk.config;

import com.welnovan.sdk.common.WelnovanType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class CommandSet
{
    /**
     * Command does not override equals or hashCode, so the HashSet compares by identity. Lookups
     * only work with the shared static constants, and constants from different groups that reuse
     * the same bit value stay distinct.
     */
    static class Command
    {
        private Command(long value, String name) {
            this.value = value;
            this.name = name;
        }

        /**
         * Bit mask tested against a raw set with a bitwise AND; it may cover several bits, in
         * which case any one of them is enough.
         */
        long value;

        String name;

        static Command from(long value, String name)
        {
            return new Command(value, name);
        }
    }

    private final WelnovanType mWelnovanType;

    /**
     * Raw mask as passed to the constructor; merge reads it from other instances to decode them
     * again.
     */
    private final long mCommandSet;

    private final Set<Command> mCommands = new HashSet<>();

    /**
     * Starts as the constructor's type and becomes MULTISET after merge.
     */
    private CommandSetType mCommandSetType;

    enum CommandSetType
    {
        MULTISET,
        FEATURE,
        BLUETOOTH,
        WELNOVAN,
        SENSOR,
        KEY
    };

    CommandSet(CommandSetType commandSetType, long commandSet, WelnovanType welnovanType)
    {
        mCommandSet = commandSet;
        mCommandSetType = commandSetType;
        mWelnovanType = welnovanType;

        // Decoding happens before UNIVERSAL is added; a MULTISET type decodes nothing here because
        // add has no case for it.
        add(commandSetType, commandSet);

        // UNIVERSAL is never tested against a mask, so every instance holds it and actions mapped
        // to it always pass.
        mCommands.add(UNIVERSAL);
    }

    /**
     * Returns false when the action maps to UNKNOWN, since UNKNOWN is never put into the set.
     */
    boolean checkAction(WelnovanAction action)
    {
        Command command = getCommandFromAction(action);
        return mCommands.contains(command);
    }

    /**
     * Each other set is decoded with its own type, not this one's. An instance that is already
     * MULTISET contributes nothing. This instance's own raw mask and mWelnovanType stay unchanged.
     * With no arguments, only the type changes.
     */
    void merge(CommandSet... others)
    {
        for (CommandSet other : others)
            add(other.getCommandSetType(), other.getRawSet());

        setCommandSetType(CommandSetType.MULTISET);
    }

    /**
     * Returned by getCommandFromAction for actions with no mapping or whose required feature flag
     * or device type is absent.
     */
    private static final Command UNKNOWN = Command.from(0x0000_0000_0000_0000L, "UNKNOWN");
    /**
     * Bit 47 lies outside every group's decoded bits; only the constructor adds it.
     */
    private static final Command UNIVERSAL = Command.from(0x0000_8000_0000_0000L, "UNIVERSAL");

    /**
     * Feature flags sit in bits 32 to 34, so a FEATURE mask such as 0x3_0000_0000 yields
     * HAS_EVENT_FEATURE and HAS_SECURE_FEATURE. getCommandFromAction reads these to gate event,
     * secure and energy-save actions.
     */
    static final Command HAS_EVENT_FEATURE = Command.from(0x0000_0001_0000_0000L, "HAS_EVENT_FEATURE");
    static final Command HAS_SECURE_FEATURE = Command.from(0x0000_0002_0000_0000L, "HAS_SECURE_FEATURE");
    static final Command HAS_ENERGYSAVE_FEATURE = Command.from(0x0000_0004_0000_0000L, "HAS_ENERGYSAVE_FEATURE");

    /**
     * Bluetooth group, decoded only for BLUETOOTH masks; bit 0x100 has no constant here and is
     * ignored. Example: 0x0211 yields DELAYED_DISCONNECT, ADVERTISING_CHANNELS and TXPOWER.
     */
    private static final Command DELAYED_DISCONNECT = Command.from(0x0000_0000_0000_0001L, "DELAYED_DISCONNECT");
    private static final Command INITIAL_ADVERTISING_INTERVAL = Command.from(0x0000_0000_0000_0002L, "INITIAL_ADVERTISING_INTERVAL");
    private static final Command DELAYED_ADVERTISING_INTERVAL = Command.from(0x0000_0000_0000_0004L, "DELAYED_ADVERTISING_INTERVAL");
    private static final Command ADVERTISING_UPDATE_DELAY = Command.from(0x0000_0000_0000_0008L, "ADVERTISING_UPDATE_DELAY");
    private static final Command ADVERTISING_CHANNELS = Command.from(0x0000_0000_0000_0010L, "ADVERTISING_CHANNELS");
    private static final Command DELAYED_CONNECTION_PARAMETER = Command.from(0x0000_0000_0000_0020L, "DELAYED_CONNECTION_PARAMETER");
    private static final Command CONNECTION_PARAMETER_DELAY = Command.from(0x0000_0000_0000_0040L, "CONNECTION_PARAMETER_DELAY");
    private static final Command CURRENT_CONNECTION_PARAMETER = Command.from(0x0000_0000_0000_0080L, "CURRENT_CONNECTION_PARAMETER");
    private static final Command TXPOWER = Command.from(0x0000_0000_0000_0200L, "TXPOWER");
    private static final Command LIMITED_ADVERTISING = Command.from(0x0000_0000_0000_0400L, "LIMITED_ADVERTISING");

    /**
     * The Welnovan group reuses the low bits of the Bluetooth group, so which constant a bit
     * produces depends only on the type the mask was given with. Bit 0x80 has no constant here.
     */
    private static final Command SYSTEM_COMMAND = Command.from(0x0000_0000_0000_0001L, "SYSTEM_COMMAND");
    private static final Command STATE_COUNTER = Command.from(0x0000_0000_0000_0002L, "STATE_COUNTER");
    private static final Command RTC = Command.from(0x0000_0000_0000_0004L, "RTC");
    private static final Command LED = Command.from(0x0000_0000_0000_0008L, "LED");
    private static final Command IBEACON_ADVERTISING = Command.from(0x0000_0000_0000_0010L, "IBEACON_ADVERTISING");
    private static final Command EDDYSTONE_UID = Command.from(0x0000_0000_0000_0020L, "EDDYSTONE_UID");
    private static final Command SMARTBEACON = Command.from(0x0000_0000_0000_0040L, "SMARTBEACON");
    private static final Command SECURE_CONNECT = Command.from(0x0000_0000_0000_0100L, "SECURE_CONNECT");
    private static final Command SMARTBEACON_SECURE = Command.from(0x0000_0000_0000_0200L, "SMARTBEACON_SECURE");
    private static final Command EVENT_BEACON = Command.from(0x0000_0000_0000_0400L, "EVENT_BEACON");
    private static final Command BATTERY_TYPE = Command.from(0x0000_0000_0000_0800L, "BATTERY_TYPE");
    private static final Command ENERGY_SAVE = Command.from(0x0000_0000_0000_1000L, "ENERGY_SAVE");
    private static final Command SMARTBEACON_FRAMES = Command.from(0x0000_0000_0000_2000L, "SMARTBEACON_FRAMES");

    /**
     * The only sensor constant; a SENSOR mask of 0x05 yields TEMPERATURE alone, and bit 0x01 is
     * ignored.
     */
    private static final Command TEMPERATURE = Command.from(0x0000_0000_0000_0004L, "TEMPERATURE");

    private static final Command COMMON = Command.from(0x0000_0000_0000_0001L, "COMMON");
    private static final Command MODE = Command.from(0x0000_0000_0000_0002L, "MODE");
    /**
     * Covers bits 2 and 3, so a KEY mask of 0x04 or 0x08 alone already yields AUTHENTICATION.
     */
    private static final Command AUTHENTICATION = Command.from(0x0000_0000_0000_000CL, "AUTHENTICATION");
    private static final Command PAIRING_MODE = Command.from(0x0000_0000_0000_0020L, "PAIRING_MODE");
    /**
     * Covers bits 4 and 6, so 0x10 or 0x40 yields SECURE_MODE. With PAIRING_MODE at 0x20, a KEY
     * mask of 0x21 yields COMMON and PAIRING_MODE but no SECURE_MODE.
     */
    private static final Command SECURE_MODE = Command.from(0x0000_0000_0000_0050L, "SECURE_MODE");
    private static final Command BUTTON = Command.from(0x0000_0000_0000_0080L, "BUTTON");

    /**
     * Dispatches one raw mask to the decoder of its type; MULTISET matches no case, so no
     * constants are added.
     */
    private void add(CommandSetType commandSetType, long commandSet)
    {
        switch (commandSetType)
        {
            case FEATURE:
                addCommandSetFeatures(commandSet);
                break;
            case BLUETOOTH:
                addCommandSetBluetooth(commandSet);
                break;
            case WELNOVAN:
                addCommandSetWelnovan(commandSet);
                break;
            case KEY:
                addCommandSetKey(commandSet);
                break;
            case SENSOR:
                addCommandSetSensor(commandSet);
                break;
        }
    }

    private void addCommandSetBluetooth(long commandSet)
    {
        add(DELAYED_DISCONNECT, commandSet);
        add(INITIAL_ADVERTISING_INTERVAL, commandSet);
        add(DELAYED_ADVERTISING_INTERVAL, commandSet);
        add(ADVERTISING_UPDATE_DELAY, commandSet);
        add(ADVERTISING_CHANNELS, commandSet);
        add(DELAYED_CONNECTION_PARAMETER, commandSet);
        add(CONNECTION_PARAMETER_DELAY, commandSet);
        add(CURRENT_CONNECTION_PARAMETER, commandSet);
        add(TXPOWER, commandSet);
        add(LIMITED_ADVERTISING, commandSet);
    }

    private void addCommandSetWelnovan(long commandSet)
    {
        add(SYSTEM_COMMAND, commandSet);
        add(STATE_COUNTER, commandSet);
        add(RTC, commandSet);
        add(LED, commandSet);
        add(IBEACON_ADVERTISING, commandSet);
        add(EDDYSTONE_UID, commandSet);
        add(SMARTBEACON, commandSet);
        add(SECURE_CONNECT, commandSet);
        add(SMARTBEACON_SECURE, commandSet);
        add(EVENT_BEACON, commandSet);
        add(BATTERY_TYPE, commandSet);
        add(ENERGY_SAVE, commandSet);
        add(SMARTBEACON_FRAMES, commandSet);
    }

    /**
     * These flags are what checkFeature later looks for. Without a FEATURE mask from the
     * constructor or a merge, every feature-gated action maps to UNKNOWN.
     */
    private void addCommandSetFeatures(long commandSet)
    {
        add(HAS_EVENT_FEATURE, commandSet);
        add(HAS_SECURE_FEATURE, commandSet);
        add(HAS_ENERGYSAVE_FEATURE, commandSet);
    }

    private void addCommandSetKey(long commandSet)
    {
        add(COMMON, commandSet);
        add(MODE, commandSet);
        add(AUTHENTICATION, commandSet);
        add(PAIRING_MODE, commandSet);
        add(SECURE_MODE, commandSet);
        add(BUTTON, commandSet);
    }

    private void addCommandSetSensor(long commandSet)
    {
        add(TEMPERATURE, commandSet);
    }

    /**
     * Same membership test as checkAction, applied here to the feature constants rather than to an
     * action's command.
     */
    private boolean checkFeature(Command command)
    {
        return mCommands.contains(command);
    }

    /**
     * Maps each action to the Command that must be present; several actions share one, such as
     * ReadRTC and SyncRTC both needing RTC. The chosen constant decides which group's bit the
     * action depends on, since the result is only looked up in mCommands.
     */
    private Command getCommandFromAction(WelnovanAction action)
    {
        switch (action)
        {
            // Battery level and RSSI need no capability bit, since UNIVERSAL is always present.
            case ReadBatteryLevel:              return UNIVERSAL;
            case ReadRssi:                      return UNIVERSAL;
            case ReadSecureConnect:             return SECURE_CONNECT;
            case WriteSecureConnect:            return SECURE_CONNECT;
            case ReadDelayedDisconnect:         return DELAYED_DISCONNECT;
            case WriteDelayedDisconnect:        return DELAYED_DISCONNECT;
            case ReadConnectionParameterDelay:  return CONNECTION_PARAMETER_DELAY;
            case WriteConnectionParameterDelay: return CONNECTION_PARAMETER_DELAY;
            case ReadCurrentConnectionParameter:     return CURRENT_CONNECTION_PARAMETER;
            case WriteCurrentConnectionParameter:    return CURRENT_CONNECTION_PARAMETER;
            case ReadDelayedConnectionParameter:     return DELAYED_CONNECTION_PARAMETER;
            case WriteDelayedConnectionParameter:    return DELAYED_CONNECTION_PARAMETER;
            case ReadAdvertisingChannels:            return ADVERTISING_CHANNELS;
            case WriteAdvertisingChannels:           return ADVERTISING_CHANNELS;
            case ReadInitialAdvertisingInterval:     return INITIAL_ADVERTISING_INTERVAL;
            case WriteInitialAdvertisingInterval:    return INITIAL_ADVERTISING_INTERVAL;
            case ReadDelayedAdvertisingInterval:     return DELAYED_ADVERTISING_INTERVAL;
            case WriteDelayedAdvertisingInterval:    return DELAYED_ADVERTISING_INTERVAL;
            case ReadAdvertisingUpdateDelay:         return ADVERTISING_UPDATE_DELAY;
            case WriteAdvertisingUpdateDelay:        return ADVERTISING_UPDATE_DELAY;
            case ReadLimitedAdvertising:             return LIMITED_ADVERTISING;
            case WriteLimitedAdvertising:            return LIMITED_ADVERTISING;
            case ReadTxPower:                        return TXPOWER;
            case WriteTxPower:                       return TXPOWER;
            case SystemReset:                        return SYSTEM_COMMAND;
            case ReadStateCounter:                   return STATE_COUNTER;
            case ResetStateCounter:                  return STATE_COUNTER;
            case ReadRTC:                            return RTC;
            case SyncRTC:                            return RTC;
            case WriteLEDMode:                       return LED;
            case WriteSecureKey:                     return SECURE_CONNECT;
            case WriteBatteryType:                   return BATTERY_TYPE;
            case ReadBatteryType:                    return BATTERY_TYPE;
            // This is a two-step check. The energy-save feature flag must be present, and then
            // ENERGY_SAVE from a Welnovan mask must be present too. A true result therefore needs
            // both a FEATURE and a WELNOVAN mask.
            case WriteEnergySaveSettings:            return checkFeature(HAS_ENERGYSAVE_FEATURE) ? ENERGY_SAVE : UNKNOWN;
            case ReadEnergySaveSettings:             return checkFeature(HAS_ENERGYSAVE_FEATURE) ? ENERGY_SAVE : UNKNOWN;
            // Depends on the device type given at construction, not on any mask bit. A SMART_KEY
            // device still needs SYSTEM_COMMAND from a decoded WELNOVAN mask, and every other type
            // gets UNKNOWN.
            case InitiatePairing:                    return mWelnovanType == WelnovanType.SMART_KEY ? SYSTEM_COMMAND : UNKNOWN;
            case ReadTemperature:                    return TEMPERATURE;
            case WriteTemperature:                   return TEMPERATURE;
            case SmartBeaconReadSettings:            return SMARTBEACON;
            case SmartBeaconWriteSettings:           return SMARTBEACON;
            case SmartBeaconReadFrames:              return SMARTBEACON_FRAMES;
            case SmartBeaconWriteFrames:             return SMARTBEACON_FRAMES;
            // As with energy save, secure-mode actions need HAS_SECURE_FEATURE and then
            // SMARTBEACON_SECURE.
            case SmartBeaconReadSecureMode:          return checkFeature(HAS_SECURE_FEATURE) ? SMARTBEACON_SECURE : UNKNOWN;
            case SmartBeaconWriteSecureMode:         return checkFeature(HAS_SECURE_FEATURE) ? SMARTBEACON_SECURE : UNKNOWN;

            case SmartBeaconReadEddystoneTxPowerMode:   return SMARTBEACON;
            case SmartBeaconWriteEddystoneTxPowerMode:  return SMARTBEACON;
            case SmartBeaconReadEddystoneUID:           return EDDYSTONE_UID;
            case SmartBeaconWriteEddystoneUID:          return EDDYSTONE_UID;
            case SmartBeaconReadEddystoneUrl:           return SMARTBEACON;
            case SmartBeaconWriteEddystoneUrl:          return SMARTBEACON;
            case SmartBeaconReadEddystoneLockState:     return SMARTBEACON;
            case SmartBeaconWriteEddystoneLock:         return SMARTBEACON;
            case SmartBeaconWriteEddystoneUnlock:       return SMARTBEACON;
            case SmartBeaconResetEddystone:             return SMARTBEACON;

            case SmartBeaconReadIBeaconAdvertisement:   return IBEACON_ADVERTISING;
            case SmartBeaconWriteIBeaconAdvertisement:  return IBEACON_ADVERTISING;

            case SmartBeaconReadEventBeaconSettings:    return checkFeature(HAS_EVENT_FEATURE) ? EVENT_BEACON : UNKNOWN;
            case SmartBeaconWriteEventBeaconSettings:   return checkFeature(HAS_EVENT_FEATURE) ? EVENT_BEACON : UNKNOWN;

            // Reset mode and convenience mode both rely on COMMON, bit 0x01 of a KEY mask.
            case SmartKeyResetMode:                  return COMMON;
            case SmartKeyReadMode:                   return MODE;
            case SmartKeyWriteModePairing:           return PAIRING_MODE;
            case SmartKeyWriteModeSecure:            return SECURE_MODE;
            case SmartKeyInitiateAuthentication:     return AUTHENTICATION;
            case SmartKeyReadButton:                 return BUTTON;
            case SmartKeyWriteButton:                return BUTTON;
            case SmartKeyWriteModeConvenience:       return COMMON;

            // Any action not listed maps to UNKNOWN and so is reported as unsupported.
            default:
                return UNKNOWN;
        }
    }

    /**
     * These private accessors are read on other instances inside merge, which Java allows within
     * the same class.
     */
    private CommandSetType getCommandSetType()
    {
        return mCommandSetType;
    }

    private long getRawSet()
    {
        return mCommandSet;
    }

    private void setCommandSetType(CommandSetType mCommandSetType)
    {
        this.mCommandSetType = mCommandSetType;
    }

    /**
     * Lists command names in HashSet iteration order, which is unspecified. The output is an
     * opening brace and newline, then names separated by a comma and newline, then a closing brace
     * directly after the last name.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        Iterator<Command> it = mCommands.iterator();

        // An empty set prints as {}; since the constructor always adds UNIVERSAL, an instance
        // holds at least one name.
        if (! it.hasNext()) return "{}";
        sb.append('{').append('\n');

        while (true)
        {
            Command command = it.next();
            sb.append(command.name);

            if (! it.hasNext())
                return sb.append('}').toString();

            sb.append(',').append('\n');
        }
    }

    /**
     * Adds the constant when any of its bits is set in the mask; adding the same constant twice
     * leaves the set unchanged.
     */
    private void add(Command command, long commandSet)
    {
        if ((command.value & commandSet) != 0)
            mCommands.add(command);
    }
}
