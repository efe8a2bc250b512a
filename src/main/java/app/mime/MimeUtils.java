/*
 * Finds a file extension for a MIME type and appends it to file names that do not already end in
 * it.
 */
package app.mime;

import android.webkit.MimeTypeMap;

/**
 * Maps MIME types to file extensions.
 */
public class MimeUtils {

    /**
     * The generic binary type, which is mapped straight to "bin" without asking MimeTypeMap.
     */
    static String defaultMimeType = "application/octet-stream";

    /**
     * Returns "" for a null type. MimeTypeMap can return null for a type it does not know, so
     * callers must allow for null as well as "".
     */
    public static String extensionForMimeType(String mimeType) {
        String fileExt = "";

        if (mimeType != null) {
            if (mimeType.equals(defaultMimeType)) {
                fileExt = "bin";
            } else {
                MimeTypeMap mtm = MimeTypeMap.getSingleton();
                fileExt = mtm.getExtensionFromMimeType(mimeType);
            }
        }
        return fileExt;
    }

    public static String appendExtension(String fileName, String mimeType) {
        String fileExt = MimeUtils.extensionForMimeType(mimeType);
        // Nothing is appended when no extension is found or the name already ends in it, so
        // "a.bin" stays as it is and "a" becomes "a.bin". The file name must be non-null whenever
        // an extension is found.
        if (fileExt != null && !fileExt.isEmpty() && !fileName.endsWith("." + fileExt)) {
            fileName = fileName + "." + fileExt;
            if (fileName.endsWith(".")) fileName = org.apache.commons.lang3.StringUtils.removeEnd(fileName, ".");
        }
        return fileName;
    }
}
