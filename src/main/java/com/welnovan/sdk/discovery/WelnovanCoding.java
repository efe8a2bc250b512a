/*
 * Parses six characters of a coding string, positions 7 to 12, into product group, product
 * variant, advertising interval, battery level and transmit power. Each value is looked up by
 * character in a nested enum, and each lookup falls back to an unknown constant. Only the
 * constructor reads the string. The getters work from the five stored enums, and subtype and type
 * are worked out again on each call from the coarse and fine type. FineType ties each code letter
 * to its parent CoarseType, so one letter can mean different variants in different groups.
 * HardwareVersion is declared here but the constructor does not use it.
 */
package com.welnovan.sdk.discovery;

import com.welnovan.sdk.common.WelnovanSubType;
import com.welnovan.sdk.common.WelnovanType;
import com.welnovan.sdk.logging.BlkiLog;

/**
 * Provides details extracted from the coding of a scan response
 */
class WelnovanCoding {
    // Index of the individual characters
    private static final int PARAM_POS_A = 0;
    private static final int PARAM_POS_B = 1;
    private static final int PARAM_POS_C = 2;
    /**
     * Index 3 of the slice has no constant, so the fourth character is never read.
     */
    private static final int PARAM_POS_E = 4;
    private static final int PARAM_POS_F = 5;

    /**
     * Main product groups in the Blukiidevices family.
     */
    private final CoarseType mCoarseType;
    /**
     * Individual product Fine type
     */
    private final FineType mFineType;
    /**
     * Interval of the advertising signal in milliseconds
     */
    private final AdvertisingInterval mAdvertisingInterval;
    /**
     * Battery level of the device
     */
    private final Battery mBattery;
    /**
     * Transmitter strength of the device
     */
    private final TxPower mTxPower;

    WelnovanCoding(String codingString) {
        // The input must have at least 13 characters or substring throws. For example, a slice
        // "BCjxUF" gives SmartBeacon, SmartBeaconFirmware006PrimaryFrame, 1000 ms, index 3
        // skipped, battery 100 and tx power 0.
        codingString = codingString.substring(7, 13);

        BlkiLog.verbose("parseScanResponse CodingString: " + codingString);

        mCoarseType = CoarseType.from(codingString.charAt(PARAM_POS_A));
        BlkiLog.verbose("parseScanResponse " + mCoarseType.toString());

        // The fine type is looked up under the coarse type, so the coarse type must be parsed
        // first.
        mFineType = FineType.from(mCoarseType, codingString.charAt(PARAM_POS_B));
        BlkiLog.verbose("parseScanResponse " + mFineType.toString());

        // getType needs only mCoarseType and mFineType, which are already set at this point. The
        // later fields are not yet assigned.
        BlkiLog.verbose("parseScanResponse WelnovanType{" + getType().toString() + "}");

        mAdvertisingInterval = AdvertisingInterval.from(codingString.charAt(PARAM_POS_C));
        BlkiLog.verbose("parseScanResponse " + mAdvertisingInterval.toString());

        mBattery = Battery.from(codingString.charAt(PARAM_POS_E));
        BlkiLog.verbose("parseScanResponse " + mBattery.toString());

        mTxPower = TxPower.from(codingString.charAt(PARAM_POS_F));
        BlkiLog.verbose("parseScanResponse " + mTxPower.toString());
    }

    /**
     * @param fineType received {@link WelnovanCoding.FineType}
     * @return returns the corresponding Sub beacon type based on the given {@link WelnovanCoding.FineType}
     */
    private WelnovanSubType getBeaconSubType(FineType fineType) {
        // Firmware 002 variants and Unknown both fall to the default SMART_BEACON_3.
        switch (fineType) {
            case SmartBeaconFirmware006PrimaryFrame:
            case SmartBeaconFirmware006EventFrame:
            case SmartBeaconFirmware006EnergySave:
                return WelnovanSubType.SMART_BEACON_4_BASE;
            case SmartBeaconFirmware003PrimaryFrame:
            case SmartBeaconFirmware003ButtonTriggered:
            case SmartBeaconFirmware003EnergySave:
                return WelnovanSubType.SENSOR_BEACON_3;
            default:
                return WelnovanSubType.SMART_BEACON_3;
        }
    }

    /**
     * @param coarseType received {@link WelnovanCoding.CoarseType}
     * @param fineType   received {@link WelnovanCoding.FineType}
     * @return returns the corresponding {@link WelnovanSubType}
     */
    private WelnovanSubType getWelnovanSubType(CoarseType coarseType, FineType fineType) {
        // SmartKey maps to SMART_BEACON_4_BASE whatever the fine type is. That fine type is always
        // Unknown, because no FineType has SmartKey as its parent. Any coarse type other than
        // SmartKey or SmartBeacon gives UNKNOWN.
        switch (coarseType) {
            case SmartKey:
                return WelnovanSubType.SMART_BEACON_4_BASE;
            case SmartBeacon:
                return getBeaconSubType(fineType);
        }
        return WelnovanSubType.UNKNOWN;
    }

    //region method calls
    int getAdvertisingInterval() {
        return mAdvertisingInterval.getValue();
    }

    int getBattery() {
        return mBattery.getValue();
    }

    FineType getFineType() {
        return mFineType;
    }

    WelnovanSubType getSubType() {
        return getWelnovanSubType(mCoarseType, mFineType);
    }

    short getTxPower() {
        return mTxPower.getValue();
    }

    WelnovanType getType() {
        return getSubType().getType();
    }

    boolean isButtonTriggered() {
        // Enum equality is identity. An Unknown fine type has category Undefined, so this and the
        // two checks below return false for it.
        return FineTypeCategory.ButtonTriggered.equals(mFineType.getCategory());
    }

    boolean isEnergySaveOn() {
        return FineTypeCategory.EnergySave.equals(mFineType.getCategory());
    }

    boolean isEventFrame() {
        return FineTypeCategory.EventFrame.equals(mFineType.getCategory());
    }

    boolean isSensorBeacon() {
        // Both type checks go through getSubType, so they are recomputed on every call.
        return getType().equals(WelnovanType.SENSOR_BEACON);
    }

    boolean isSmartBeacon() {
        return getType().equals(WelnovanType.SMART_BEACON);
    }
    //endregion

    //region Types: Battery, HardwareVersion, TxPower, AdvertisingInterval, FineType, FineTypeCategory, CoarseType
    enum Battery {
        /**
         * A is 0 and each later letter adds 5, up to U at 100. The letters from V to Y match no
         * constant, so they give _Unknown, and Z is also Integer.MIN_VALUE.
         */
        _Unknown(Integer.MIN_VALUE),
        A(0),
        B(5),
        C(10),
        D(15),
        E(20),
        F(25),
        G(30),
        H(35),
        I(40),
        J(45),
        K(50),
        L(55),
        M(60),
        N(65),
        O(70),
        P(75),
        Q(80),
        R(85),
        S(90),
        T(95),
        U(100),
        Z(Integer.MIN_VALUE);

        private final int mValue;

        Battery(int value) {
            mValue = value;
        }

        /**
         * Returns battery level by code
         *
         * @param code character representing the battery level
         * @return Battery code
         */
        public static Battery from(char code) {
            // Matches on the first character of the constant name, case-sensitive. Because
            // _Unknown's name starts with '_', the code '_' also returns _Unknown.
            for (Battery battery : Battery.values()) {
                if (battery.name().charAt(0) == code) {
                    return battery;
                }
            }
            return _Unknown;
        }

        int getValue() {
            return mValue;
        }

        @Override
        public String toString() {
            return "Battery" + "{" +
                    "code=" + this.name() +
                    ", value=" + mValue +
                    '}';
        }
    }

    enum HardwareVersion {
        /**
         * Unknown versions carry a null value, so callers of getValue must handle null.
         */
        _Unknown(null),
        a("1010-004"),
        b("1011-005"),
        c("1010-005"),
        d("1011-006"),
        e("1011-007"),
        f("1100-002"),
        g("1101-001"),
        h("1101-002"),
        i("1101-003"),
        j("1101-004"),
        k("1100-003"),
        l("1011-008"),
        m("1014-001"),
        n("1102-001"),
        o("1103-002"),
        p("1100-004"),
        q("1012-006"),
        r("1101-005"),
        s("1102-002");

        private final String mValue;

        HardwareVersion(String value) {
            mValue = value;
        }

        public static HardwareVersion from(int value) {
            // Maps 1-based numbers to letters: 1 gives 'a' and 19 gives 's'. 0 gives the character
            // before 'a', which matches no constant and returns _Unknown.
            return from((char) (value + 'a' - 1)); // e.g. 1 -> 'a', 2 -> 'b'
        }

        /**
         * Returns hardware version by code
         *
         * @param code character representing the hardware version
         * @return {@link HardwareVersion}
         */
        public static HardwareVersion from(char code) {
            for (HardwareVersion hw : HardwareVersion.values()) {
                if (hw.name().charAt(0) == code)
                    return hw;
            }
            return _Unknown;
        }

        String getValue() {
            return mValue;
        }

        @Override
        public String toString() {
            return "HardwareVersion" + "{" +
                    "code=" + this.name() +
                    ", value=" + mValue +
                    '}';
        }
    }

    enum TxPower {
        _Unknown(Short.MIN_VALUE),
        /**
         * Values drop from +5 at A to -23 at M and then rise again through P. Only the letter
         * lookup is meaningful, not the letter's position.
         */
        A((short) +5),
        B((short) +4),
        C((short) +3),
        D((short) +2),
        E((short) +1),
        F((short) 0),
        G((short) -3),
        H((short) -6),
        I((short) -9),
        J((short) -12),
        K((short) -15),
        L((short) -21),
        M((short) -23),
        N((short) -20),
        O((short) -10),
        P((short) -5);

        private final short mValue;

        TxPower(short value) {
            mValue = value;
        }

        /**
         * Returns TxPower by code
         *
         * @param code character representing the TxPower
         * @return {@link TxPower}
         */
        public static TxPower from(char code) {
            for (TxPower txPower : TxPower.values()) {
                if (txPower.name().charAt(0) == code) {
                    return txPower;
                }
            }
            return _Unknown;
        }

        short getValue() {
            return mValue;
        }

        @Override
        public String toString() {
            return "TxPower" + "{" +
                    "code=" + this.name() +
                    ", value=" + mValue +
                    '}';
        }
    }

    enum AdvertisingInterval {
        _Unknown(0), // unknown
        /**
         * Lowercase 'a' to 'y' step by 100 ms, 'z' is 3000, and uppercase 'A' to 'N' step by 500
         * ms. Case matters: 'a' is 100 ms but 'A' is 3500 ms.
         */
        a(100), // 100ms
        b(200), // 200ms
        c(300), // 300ms
        d(400), // 400ms
        e(500), // 500ms
        f(600), // 600ms
        g(700), // 700ms
        h(800), // 800ms
        i(900), // 900ms
        j(1000), // 1s
        k(1100), // 1.1s
        l(1200), // 1.2s
        m(1300), // 1.3s
        n(1400), // 1.4s
        o(1500), // 1.5s
        p(1600), // 1.6s
        q(1700), // 1.7s
        r(1800), // 1.8s
        s(1900), // 1.9s
        t(2000), // 2.0s
        u(2100), // 2.1s
        v(2200), // 2.2s
        w(2300), // 2.3s
        x(2400), // 2.4s
        y(2500), // 2.5s
        z(3000), // 3.0s
        A(3500), // 3.5s
        B(4000), // 4.0s
        C(4500), // 4.5s
        D(5000), // 5.0s
        E(5500), // 5.5s
        F(6000), // 6.0s
        G(6500), // 6.5s
        H(7000), // 7.0s
        I(7500), // 7.5s
        J(8000), // 8.0s
        K(8500), // 8.5s
        L(9000), // 9.0s
        M(9500), // 9.5s
        N(10000); // 10.0s

        private final int mValue;

        AdvertisingInterval(int value) {
            this.mValue = value;
        }

        /**
         * Returns advertising interval by code
         *
         * @param code character representing the advertising interval
         * @return {@link AdvertisingInterval}
         */
        public static AdvertisingInterval from(char code) {
            for (AdvertisingInterval ai : AdvertisingInterval.values()) {
                if (ai.name().charAt(0) == code) {
                    return ai;
                }
            }
            return _Unknown;
        }

        int getValue() {
            return mValue;
        }

        @Override
        public String toString() {
            return "AdvertisingInterval" + "{" +
                    "code=" + this.name() +
                    ", value=" + mValue +
                    '}';
        }
    }

    enum FineType {
        Unknown(CoarseType.Unknown, '?', FineTypeCategory.Undefined),
        /**
         * A code letter is unique only within its parent. 'C' is
         * SmartBeaconFirmware006PrimaryFrame under SmartBeacon but SmartTagNFC under SmartTag.
         */
        SmartBeaconFirmware002PrimaryFrame(CoarseType.SmartBeacon, 'A', FineTypeCategory.PrimaryFrame),
        SmartBeaconFirmware002EventFrame(CoarseType.SmartBeacon, 'a', FineTypeCategory.EventFrame),
        SmartBeaconFirmware002EnergySave(CoarseType.SmartBeacon, 'Z', FineTypeCategory.EnergySave),
        SmartBeaconFirmware003PrimaryFrame(CoarseType.SmartBeacon, 'B', FineTypeCategory.PrimaryFrame),
        SmartBeaconFirmware003ButtonTriggered(CoarseType.SmartBeacon, 'b', FineTypeCategory.ButtonTriggered),
        SmartBeaconFirmware003EnergySave(CoarseType.SmartBeacon, 'Y', FineTypeCategory.EnergySave),
        SmartBeaconFirmware006PrimaryFrame(CoarseType.SmartBeacon, 'C', FineTypeCategory.PrimaryFrame),
        SmartBeaconFirmware006EventFrame(CoarseType.SmartBeacon, 'c', FineTypeCategory.EventFrame),
        SmartBeaconFirmware006EnergySave(CoarseType.SmartBeacon, 'W', FineTypeCategory.EnergySave),

        SmartTagNFC(CoarseType.SmartTag, 'C', FineTypeCategory.Undefined),
        SmartTagMifareClassic(CoarseType.SmartTag, 'D', FineTypeCategory.Undefined),
        SmartTagLegic256(CoarseType.SmartTag, 'E', FineTypeCategory.Undefined),
        ;

        private final CoarseType mParent;
        private final char mCode;
        private final FineTypeCategory mCategory;

        FineType(CoarseType parent, char code, FineTypeCategory category) {
            this.mParent = parent;
            this.mCode = code;
            this.mCategory = category;
        }

        /**
         * Returns Fine type by Coarse type and code
         *
         * @param type the Coarse type
         * @param code the Fine type code
         * @return {@link FineType}
         */
        public static FineType from(CoarseType type, char code) {
            // Both parent and code must match. For example, SmartBeacon with 'b' gives
            // SmartBeaconFirmware003ButtonTriggered, SmartTag with 'C' gives SmartTagNFC, and
            // SmartKey with any letter gives Unknown.
            for (FineType ft : FineType.values()) {
                if (ft.getParent() == type && ft.getCode() == code) {
                    return ft;
                }
            }
            return Unknown;
        }

        /**
         * This overloads rather than overrides Object.equals. Calls whose argument is typed
         * Object, or that go through collections, still use identity.
         */
        boolean equals(FineType fineType) {
            return getParent().equals(fineType.getParent()) && getCode() == fineType.getCode();
        }

        FineTypeCategory getCategory() {
            return mCategory;
        }

        char getCode() {
            return mCode;
        }

        CoarseType getParent() {
            return mParent;
        }

        @Override
        public String toString() {
            return "FineType" + "{" +
                    "name=" + this.name() +
                    ", code=" + mCode +
                    ", parent=" + mParent +
                    '}';
        }
    }

    /**
     * Different categories of FineType
     */
    enum FineTypeCategory {
        Undefined,

        PrimaryFrame,
        EventFrame,
        EnergySave,
        ButtonTriggered,
        ;
    }

    enum CoarseType {
        Unknown('?'),

        SmartSensor('S'),
        SmartKey('K'),
        SmartBeacon('B'),
        SmartTag('T'),
        SmartCode('C');

        private final char mCode;

        CoarseType(char code) {
            mCode = code;
        }

        /**
         * Returns coarse type by code
         *
         * @param code character for the coarse type
         * @return {@link CoarseType}
         */
        public static CoarseType from(char code) {
            // Matches by the stored code, not by the name. 'B' gives SmartBeacon, and '?' or any
            // unlisted character gives Unknown.
            for (CoarseType ct : CoarseType.values()) {
                if (ct.getCode() == code) {
                    return ct;
                }
            }
            return Unknown;
        }

        /**
         * An overload comparing codes. FineType.equals relies on it, because getParent() is typed
         * CoarseType.
         */
        boolean equals(CoarseType coarseType) {
            return getCode() == coarseType.getCode();
        }

        char getCode() {
            return mCode;
        }

        @Override
        public String toString() {
            return "CoarseType" + "{" +
                    "name=" + this.name() +
                    ", code=" + mCode +
                    '}';
        }
    }

    //endregion
}
