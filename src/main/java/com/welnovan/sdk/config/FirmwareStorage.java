/*
 * Keeps firmware image files in a "firmwares" directory, placed under app-specific external
 * storage when it is mounted and under internal storage otherwise, and fetches missing files over
 * HTTP. Each lookup goes through the private getFile. It first tries the local file by name. Only
 * when that file is absent does it ask a lazily evaluated provider for a URL, download into a
 * temporary file, and rename that file to the final name. Files requested by URL are named by the
 * URL's URL-safe Base64 text. Files requested by FirmwareIdentifier use its unique id and take
 * their URL from cloud download data.
 */
package com.welnovan.sdk.config;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.appspot.welnovan_info_app_dev.devices.model.FirmwareDownloadData;
import com.welnovan.sdk.common.WelnovanController;
import com.welnovan.sdk.internal.Arg;
import com.welnovan.sdk.internal.Async;
import com.welnovan.sdk.internal.Mirror;
import com.welnovan.sdk.internal.Preconditions;
import com.welnovan.sdk.internal.Utils;
import com.welnovan.sdk.logging.BlkiLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * This class provides methods to get Firmware Image files from local storage or download them to it.
 */
class FirmwareStorage {
    private static final String DIRNAME_FIRMWARES = "firmwares";
    /**
     * createFile adds this prefix only for downloads, so a file still being written has a
     * different name from the one getLocalFile looks up until storeFile renames it.
     */
    private static final String TMP_PREFIX = "tmp_";

    private final Context context;

    FirmwareStorage(final Context context) {
        Preconditions.checkNotNull(context);
        this.context = context;
    }

    private File awaitDownload(String downloadUrl) throws OadException {
        // Limit handed to Async.await below: 30 * 1000 = 30,000 ms.
        final long maxWaitTimeInMillis = 30 * 1000L;
        // A random UUID gives each download its own temporary file, named "tmp_" plus the UUID.
        final String filename = UUID.randomUUID().toString();
        final File directory = getFirmwareDirectory();
        BlkiLog.debug("downloadFileFromServer: directory=%s, url=%s", directory, downloadUrl);
        final File file = createFile(directory, filename, true);

        // The task returns the file after a full copy, or falls through to delete it and return
        // null after an IOException; the finally block closes both streams and the connection
        // before that delete runs.
        return Async.await(() -> {
            HttpURLConnection connection = null;
            InputStream input = null;
            FileOutputStream output = null;
            try {
                connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
                connection.connect();
                input = connection.getInputStream();
                output = new FileOutputStream(file);

                int count;
                byte data[] = new byte[1024];
                // Copies in chunks of up to 1024 bytes until read reports the end of the stream
                // with -1.
                while ((count = input.read(data)) > 0) {
                    output.write(data, 0, count);
                }
                return file;
            } catch (IOException ex) {
                BlkiLog.warn(ex.getMessage());
            } finally {
                Utils.closeQuietly(input);
                Utils.closeQuietly(output);
                Utils.disconnectQuietly(connection);
            }
            // Reached only after an IOException and removes the partial file;
            // downloadFileFromServer turns the null into CanNotDownloadFile.
            file.delete();
            return null;
        }, maxWaitTimeInMillis);
    }

    private File createFile(File directory, String filename, boolean isDownload) {
        // For example, filename "abc" becomes "tmp_abc" for a download and stays "abc" otherwise.
        final String name = (isDownload ? TMP_PREFIX : "") + filename;
        String filePath = directory.getAbsolutePath() + File.separator + name;
        return new File(filePath);
    }

    private boolean deleteFile(String filename) throws OadException {
        File file = getLocalFile(filename);
        return file.delete();
    }

    private File downloadFile(String fileUrl) throws OadException {
        // A null URL can come from a DownloadUrlProvider, for example cloud data without a
        // download URL.
        if (fileUrl == null) {
            throw new OadException(OadError.LoadImage.FirmwareStorage.FileUrlInvalid);
        }
        return downloadFileFromServer(fileUrl);
    }

    private File downloadFileFromServer(final String fileUrl) throws OadException {
        File file = awaitDownload(fileUrl);
        if (file == null) {
            throw new OadException(OadError.LoadImage.FirmwareStorage.CanNotDownloadFile);
        }
        return file;
    }

    private String encodeToString(String string) {
        // NO_WRAP keeps the text on one line, and URL_SAFE uses '-' and '_' in place of '+' and
        // '/', so the encoded URL contains no path separator and works as a single file name.
        return Base64.encodeToString(string.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    private File getFirmwareDirectory() throws OadException {
        File dir = getLocalStoragePath();
        // The exists check comes first because mkdirs returns false for a directory that is
        // already there, which must not count as a failure.
        if ( (!dir.exists()) && (!dir.mkdirs()) ) {
            throw new OadException(OadError.LoadImage.FirmwareStorage.CanNotCreateDirectory);
        }
        return dir;
    }

    private FirmwareDownloadData getFirmwareDownloadData(final FirmwareIdentifier firmware) throws OadException {
        // Calls the cloud object's "getFirmwareDownloadData" by name through Mirror.call, passing
        // the hardware id and firmware id.
        FirmwareDownloadData data = Async.await(()-> (FirmwareDownloadData) Mirror.call( WelnovanController.getInstance().getCloud(),
                "getFirmwareDownloadData",
                Arg.from(firmware.getHardwareId()),
                Arg.from(firmware.getFirmwareId())
            )
        );
        if (data == null) {
            throw new OadException(OadError.LoadImage.FirmwareStorage.CanNotRetrieveDownloadData);
        }
        // The expiry is compared with the current epoch milliseconds, so an expiry equal to now
        // already counts as expired.
        if (data.getDownloadExpires() <= System.currentTimeMillis()) {
            throw new OadException(OadError.LoadImage.FirmwareStorage.DownloadUrlIsExpired);
        }
        return data;
    }

    private File getLocalFile(String filename) throws OadException {
        File dir = getFirmwareDirectory();
        File file = createFile(dir, filename, false);
        if (!file.exists()) {
            throw new OadException(OadError.LoadImage.FirmwareStorage.FileDoesNotExist);
        }
        return file;
    }

    private List<String> getLocalFilenames() throws OadException {
        File dir = getFirmwareDirectory();
        // list returns null when the directory cannot be read; both that case and an empty
        // directory yield a new empty list, and Arrays.asList yields a fixed-size list.
        String[] filenames = dir.list();
        if (filenames == null || filenames.length == 0) {
            return new ArrayList<>();
        } else {
            return Arrays.asList(filenames);
        }
    }

    private File getLocalStoragePath() {
        // The choice is made again on every call, so if the mount state changes, files stored
        // under the other base directory are no longer found.
        File baseDir = isExternalStorageWritable()
                ? context.getExternalFilesDir(null)
                : context.getFilesDir();

        return new File(baseDir, DIRNAME_FIRMWARES);
    }

    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private File storeFile(File source, String filename) throws OadException {
        File dest = createFile(getFirmwareDirectory(), filename, false);
        // Moves the temporary download to its final name in the same directory; on failure, the
        // temporary file is only scheduled for deletion at JVM exit.
        if (!source.renameTo(dest)) {
            source.deleteOnExit();
            throw new OadException(OadError.LoadImage.FirmwareStorage.CanNotRenameFile);
        }
        return dest;
    }

    private File verifyFile(File file) throws OadException {
        // no verification is done, the file is accepted as is
        return file;
    }

    void deleteAllFiles() throws OadException {
        // Names from the directory listing include any "tmp_" files, and deleteFile looks each
        // name up without a prefix, so each one matches exactly; a file that vanishes before
        // deletion makes getLocalFile throw, which ends the loop.
        for (String filename : getLocalFilenames()) {
            BlkiLog.debug("File '%s' was deleted. success=%b", filename, deleteFile(filename));
        }
    }

    /**
     * Maps each firmware's unique id to true when its file is present or fetched, and to false
     * when a FirmwareStorage error occurs; exceptions with other error codes leave that firmware
     * out of the map.
     */
    Map<String, Boolean> downloadFiles(List<FirmwareIdentifier> firmwareList) {
        Map<String, Boolean> failedList = new HashMap<>();
        for (FirmwareIdentifier firmware : firmwareList) {
            try {
                getFile(firmware);
                failedList.put(firmware.getUniqueId(), true);
            } catch (OadException ex) {
                if (ex.getErrorCode() instanceof OadError.LoadImage.FirmwareStorage) {
                    failedList.put(firmware.getUniqueId(), false);
                }
            }
        }
        return failedList;
    }

    File getFile(final String url) throws OadException {
        Preconditions.checkNotNull(url, "'url' may not be null");
        return getFile(encodeToString(url), () -> url);
    }

    File getFile(final FirmwareIdentifier firmware) throws OadException {
        Preconditions.checkNotNull(firmware, "'identifier' may not be null");
        String storageId = firmware.getUniqueId();
        // The lambda defers the cloud lookup, so download data is requested only when no local
        // file with this unique id exists.
        return getFile(storageId, () -> getFirmwareDownloadData(firmware).getDownloadUrl());
    }

    private File getFile(String filename, DownloadUrlProvider downloadUrlProvider) throws OadException {
        try {
            /* try local first */
            return getLocalFile(filename);
        } catch (OadException ex) {
            OadError.Error errorCode = ex.getErrorCode();
            // Only a missing file leads to a download; other codes, such as CanNotCreateDirectory,
            // are rethrown as a new OadException with the same code.
            if (errorCode.equals(OadError.LoadImage.FirmwareStorage.FileDoesNotExist)) {
                /* try in download if local file does not exist */
                String downloadUrl = downloadUrlProvider.getUrl();
                File downloadedFile = downloadFile(downloadUrl);
                File verifiedFile = verifyFile(downloadedFile);
                // Errors from the provider, the download, or the rename propagate directly from
                // this branch.
                return storeFile(verifiedFile, filename);
            }
            /* throw all other errors */
            throw new OadException(errorCode);
        }
    }

    private interface DownloadUrlProvider {
        String getUrl() throws OadException;
    }
}
