/*
 * Parses firmware strings made of three digits, a dot, three digits, an underscore and twelve
 * digits into a base, a version, a device type and a combined number; any other string maps to the
 * shared V_UNKNOWN. Building any instance, V_UNKNOWN included during class initialisation, asks
 * WelnovanController for the cloud user role, which decides whether LONGNAME keeps the full
 * string.
 */
package com.welnovan.sdk.config;

import com.welnovan.sdk.cloud.WelnovanCloudUserRole;
import com.welnovan.sdk.common.WelnovanController;
import com.welnovan.sdk.common.WelnovanSubType;
import com.welnovan.sdk.common.WelnovanType;
import com.welnovan.sdk.logging.BlkiLog;

public class Firmware {

    /**
     * End-exclusive substring bounds: characters 0-2 hold the base, 4-6 the version, and 0-6 the
     * short name including the dot.
     */
    private static final int VERSION_START = 4;
    private static final int VERSION_END = 7;
    private static final int BASE_START = 0;
    private static final int BASE_END = 3;


    public final String NAME;
    public final String LONGNAME;
    public final int BASE;
    public final int VERSION;
    public final WelnovanType TYPE;
    public final WelnovanSubType SUBTYPE;
    /** base and version in format TTTVVV */
    public final int INT;

    public static final Firmware V_UNKNOWN = new Firmware("000.000");

    private Firmware(String longname) {
        NAME = getFirmwareShortString(longname);
        if (WelnovanCloudUserRole.ADMIN.equals(WelnovanController.getInstance().getCloud().getUserRole())) {
            LONGNAME = longname;        // i.e. 001.002_150625144738
        } else {
            LONGNAME = NAME;            // i.e. 001.002
        }

        final String baseName = getFirmwareBaseString(longname);
        final String versionName = getFirmwareVersionString(longname);

        BASE = parseInt(baseName);
        VERSION = parseInt(versionName);
        TYPE = getType(baseName);
        SUBTYPE = getSubType(baseName);
        // Example: 001.002 gives BASE 1, VERSION 2 and INT 1002; since the version has only three
        // digits, it never reaches into the base part.
        INT = BASE*1000+VERSION;

        BlkiLog.verbose("Firmware (%s) => NAME=%s, LONGNAME=%s, BASE=%d, VERSION=%d, TYPE=%s, SUBTYPE=%s, INT=%d",
                longname,NAME,LONGNAME,BASE,VERSION,TYPE,SUBTYPE,INT);
    }

    static Firmware from(String longname) {
        // Anything other than that exact layout returns V_UNKNOWN; a null argument throws
        // NullPointerException from matches().
        if (!longname.matches("^(\\d{3}[.]\\d{3}[_]\\d{12})$")) {
            return V_UNKNOWN;
        }

        return new Firmware(longname);
    }

    private String getFirmwareBaseString(String longname) {
        return parseString(longname, BASE_START, BASE_END);
    }

    private String getFirmwareShortString(String longname) {
        return parseString(longname, Firmware.BASE_START, Firmware.VERSION_END);
    }

    private String getFirmwareVersionString(String longname) {
        return parseString(longname, Firmware.VERSION_START, Firmware.VERSION_END);
    }

    /**
     * The type is derived from the sub type of the three-digit base.
     */
    private WelnovanSubType getSubType(String baseName) {
        return WelnovanSubType.from(baseName);
    }

    private WelnovanType getType(String baseName) {
        return getSubType(baseName).getType();
    }

    /**
     * A non-numeric part falls back to 0 instead of throwing.
     */
    private int parseInt(String baseName) {
        try {
            return Integer.parseInt(baseName);
        } catch (Exception e) {
            BlkiLog.error("Parse of Firmware failed. Reason: "+e.getMessage());
            return 0;
        }
    }

    /**
     * A null or too short name yields "000", which later parses to 0.
     */
    private String parseString(String longname, int versionBegin, int versionEnd) {
        try {
            if (longname == null) {
                throw new IllegalArgumentException("versionName is null");
            }

            return longname.substring(versionBegin, versionEnd);
        } catch (Exception e) {
            BlkiLog.error("Parse of Firmware failed. Reason: "+e.getMessage());
            return "000";
        }
    }
}
