/*
 * Gets a firmware file from FirmwareStorage by device data, by hardware and firmware identifier,
 * or by URL, reads it, and wraps it in a validated OadImage. The entry points all end in
 * loadImage, which runs a FileProvider lambda on the calling thread. It then reports either the
 * image through onResponse or an error code through onError, both under the LoadImage step.
 * Checked failures become listener errors instead of being thrown to the caller.
 */
package com.welnovan.sdk.config;

import android.content.Context;

import com.welnovan.sdk.internal.FileUtils;
import com.welnovan.sdk.logging.BlkiLog;

import java.io.File;
import java.io.IOException;

class OadImageLoader {

    // Response and error listener
    private final OadResponseListener mListener;

    private final FirmwareStorage firmwareStorage;

    OadImageLoader(Context context, OadResponseListener listener) {
        firmwareStorage = new FirmwareStorage(context);
        mListener = listener;
    }

    /**
     * Lets the URL and identifier lookups share one try/catch and one error mapping in loadImage.
     */
    private interface FileProvider {
        File getFile() throws OadException, IOException;
    }

    void loadByOadDevice(OadDevice deviceFirmware) {
        BlkiLog.debug("loadByOadDevice: deviceFirmware=%s", deviceFirmware.FIRMWARE.NAME);
        FirmwareIdentifier firmwareIdentifier = deviceFirmware.getWelnovanData().getAvailableFirmware();
        // Null means the device data names no available firmware, so storage is never asked.
        if (firmwareIdentifier == null) {
            mListener.onError(FirmwareUpdateProgress.LoadImage,
                    OadError.LoadImage.TargetVersion.CanNotDetermineTargetFirmware);
            return;
        }
        loadByIdentifier(firmwareIdentifier);
    }

    void loadByTarget(String hardware, String firmware) {
        BlkiLog.debug("loadByVersion: hardwareId=%s, firmwareId=%s", hardware, firmware);
        if (hardware == null || firmware == null) {
            mListener.onError(FirmwareUpdateProgress.LoadImage,
                    OadError.LoadImage.TargetVersion.CanNotDetermineTargetFirmware);
            return;
        }
        // Both strings are checked against Util patterns before any storage access. A mismatch
        // gives UnsupportedVersionFormat, which is kept apart from the null-input error above.
        if (!hardware.matches(Util.REGEX_HARDWARE) ||
                !firmware.matches(Util.REGEX_FIRMWARE_3_0_SHORT)) {
            mListener.onError(FirmwareUpdateProgress.LoadImage,
                    OadError.LoadImage.TargetVersion.UnsupportedVersionFormat);
            return;
        }
        loadByIdentifier(new FirmwareIdentifier(hardware, firmware));
    }

    void loadByUrl(String url) {
        BlkiLog.debug("loadByUrl: url=%s", url);
        loadImage(() -> firmwareStorage.getFile(url));
    }

    private void loadByIdentifier(FirmwareIdentifier identifier) {
        loadImage(() -> firmwareStorage.getFile(identifier));
    }

    private void loadImage(FileProvider provider) {
        try {
            File file = provider.getFile();
            OadImage image = createOadImage(file);
            mListener.onResponse(FirmwareUpdateProgress.LoadImage, image);
        } catch (OadException e) {
            mListener.onError(FirmwareUpdateProgress.LoadImage, e.getErrorCode());
        } catch (IOException e) {
            mListener.onError(FirmwareUpdateProgress.LoadImage, OadError.LoadImage.Verify.CanNotReadFile);
        }
    }

    private OadImage createOadImage(File file) throws OadException, IOException {
        byte[] fileData = FileUtils.readFileToByteArray(file);
        return parseOadImage(fileData);
    }

    private OadImage parseOadImage(byte[] fileData) throws OadException {
        OadImage image = new OadImage(fileData);
        // validate() fills the header fields here; the exception thrown on rejection reaches the
        // listener through loadImage's catch.
        if (!image.validate()) {
            BlkiLog.error("parseOadImage: validate image failed");
            throw new OadException(OadError.LoadImage.Verify.CanNotParseFile);
        }
        return image;
    }
}
