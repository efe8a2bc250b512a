/*
 * Pairs a file name with a MIME type and a folder, and builds a relative path that adds the type's
 * extension when the name lacks it.
 */
package app.mime;

/**
 * A file name with its MIME type and folder.
 */
public class MimeFileEntry {
    public String fileName;
    public String folder;
    public String mimeType;

    public MimeFileEntry(String fileName, String mimeType, String folder) {
        this.fileName = fileName;
        // A null folder becomes empty, so the path then begins with a slash; for example "data"
        // with "application/octet-stream" gives "/data.bin".
        this.folder = (folder == null)? "" : folder;
        this.mimeType = mimeType;
    }

    public String getRelativePath() {
        return folder + "/" + MimeUtils.appendExtension(fileName, mimeType);
    }
}
