/*
 * Lists the content kinds an output can have and says, for each kind, whether it counts as
 * downloadable.
 */
package com.welnovan.sdk.info;

/**
 * Aufzählung der Outputtypen nach Inhalt.
 *
 *
 */
public enum OutputType {

    PDF,
    YOUTUBE,
    VCARD,
    WIFI,
    HTML,
    AUDIO,
    VIDEO,
    MOBYCARD,
    MESSAGE;

    /**
     * AUDIO, PDF, VIDEO, VCARD and WIFI return true. YOUTUBE, HTML, MOBYCARD and MESSAGE fall to
     * the default branch and return false.
     */
    public boolean isDownloadable() {
        boolean isDownloadable = false;
        switch (this ) {
            case AUDIO:
                isDownloadable = true;
                break;
            case PDF:
                isDownloadable = true;
                break;
            case VIDEO:
                isDownloadable = true;
                break;
            case VCARD:
                isDownloadable = true;
                break;
            case WIFI:
                isDownloadable = true;
                break;
            default:
                break;
        }
        return isDownloadable;
    }

}
