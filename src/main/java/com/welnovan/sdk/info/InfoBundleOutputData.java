package com.welnovan.sdk.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Das InfoBundle repr&auml;sentiert im Grunde ein Infobundle, &auml;hnlich des InfoData Typs.
 * Beinhaltet jedoch keine Informationen &uuml;ber den Inhalt, sondern nur Titel und Vorschaubild.
 */
public final class InfoBundleOutputData implements Parcelable {

    /**
     * Title des InfoOutputData.
     */
    private String title;

    /**
     * Preview Bild.
     */
    private String previewUrl;

    /*
     * Only accessible via friendly.
     */
    InfoBundleOutputData() {
        super();
    }

    /**
     * Copy constructor; both fields are Strings, so the copy holds the same values as the source.
     */
    InfoBundleOutputData(InfoBundleOutputData source) {

        this.title       = source.getTitle();
        this.previewUrl  = source.getPreviewUrl();

    }

    /**
     * Keine besondere Verwendung.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gives the output a preview.
     *
     * @return Url of the preview picture
     */
    public String getPreviewUrl() {
        return previewUrl;
    }

    /**
     * This is a title as toplevel menu information.
     *
     * @return Toplevel menu information
     */
    public String getTitle() {
        return title;
    }

    void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    void setTitle(String title) {
        this.title = title;
    }


    /**
     * The write order here must stay identical to the read order in the Parcel constructor, title
     * first and then previewUrl. Parcel fields carry no names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.previewUrl);
    }


    /**
     * Reads back in the order writeToParcel wrote: title, then previewUrl.
     */
    private InfoBundleOutputData(Parcel in) {

        this.title              =   in.readString();
        this.previewUrl         =   in.readString();

    }

    /**
     * Required by Parcelable; Android calls this to rebuild instances and typed arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<InfoBundleOutputData> CREATOR = new Parcelable.Creator<InfoBundleOutputData>() {

        @Override
        public InfoBundleOutputData createFromParcel(Parcel source) {
            return new InfoBundleOutputData(source);
        }

        @Override
        public InfoBundleOutputData[] newArray(int size) {
            return new InfoBundleOutputData[size];
        }

    };
}
