/*
 * Value object pairing a hardware id with a firmware id, built directly or from the cloud model;
 * equality and hash use both ids.
 */
package com.welnovan.sdk.config;

public class FirmwareIdentifier {

    private final String hardwareId;
    private final String firmwareId;
    private final String uniqueId;

    public FirmwareIdentifier(String hardwareId, String firmwareId) {
        this.hardwareId = hardwareId;
        this.firmwareId = firmwareId;
        // E.g. "A" and "B" give "A_B"; a null id becomes the text null here.
        this.uniqueId = hardwareId + "_" + firmwareId;
    }

    static FirmwareIdentifier from(com.appspot.welnovan_info_app_dev.config.model.FirmwareIdentifier fwi) {
        if (fwi == null) return null;

        return new FirmwareIdentifier(fwi.getHardwareId(),fwi.getFirmwareId());
    }

    /**
     * Both ids are dereferenced here and in hashCode(), so both must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FirmwareIdentifier that = (FirmwareIdentifier) o;

        if (!hardwareId.equals(that.hardwareId)) return false;
        return firmwareId.equals(that.firmwareId);

    }

    public String getFirmwareId() {
        return firmwareId;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public int hashCode() {
        int result = hardwareId.hashCode();
        result = 31 * result + firmwareId.hashCode();
        return result;
    }
}
