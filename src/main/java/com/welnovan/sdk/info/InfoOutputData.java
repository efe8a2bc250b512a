package com.welnovan.sdk.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Dieses Objekt repräsentiert jeweils einen Vorschlag zum Anzeigen.
 * Sollte es Darstellungsmöglichkeiten geben, werden diese in diesem InfoOutputData Objekt übergeben.
 */
public final class InfoOutputData implements Parcelable, Serializable {

    /**
     * Title des InfoOutputData.
     */
    private String title;

    /**
     * Url für das download des Outputs.
     */
    private String url;

    /**
     * Preview Bild.
     */
    private String previewUrl;

    /**
     * Der Typ des Outputs um alle modularen Zusatzdaten auszuwerten.
     */
    private OutputType outputType;

    /**
     * Ein Feld für optionale Zusatzdaten wie Passwörter, für den öffnen von Downloadlinks.
     */
    private String urlExtra;

    /**
     * Ein Feld für optionale Zusatzdaten wie Inhalte die in einem Fenster angezeigt werden sollen.
     */
    private String plainTextExtra;


    /*
     * Only accessible via friendly.
     */
    InfoOutputData() {
        super();
    }

    /**
     * Keine besondere Verwendung.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the type of this output.
     *
     * @return OutputType
     */
    public OutputType getOutputType() {
        return outputType;
    }

    /**
     * Returns the plainText as a data directions. Especially use for dataOutputs.
     *
     * @return PlainText
     */
    public String getPlainTextExtra() {
        return plainTextExtra;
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

    /**
     * Gibt die internet Url des Outputs zurück.
     *
     * @return externe Url des Outputs zum öffnen oder downloaden
     */
    public String getUrl() {
        return url;
    }

    /**
     * Returns the additional information from the internet address of output.
     * Especially use for downloadable data, like a password.
     *
     * @return Additional information
     */
    public String getUrlExtra() {
        return urlExtra;
    }


    void setOutputType(OutputType outputType) {
        this.outputType = outputType;
    }

    void setPlainTextExtra(String plainTextExtra) {
        this.plainTextExtra = plainTextExtra;
    }

    void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    void setTitle(String title) {
        this.title = title;
    }

    void setUrl(String url) {
        this.url = url;
    }

    void setUrlExtra(String urlExtra) {
        this.urlExtra = urlExtra;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.previewUrl);
        // The enum goes through writeValue, which stores it with a type tag; the reader casts the
        // value back with readValue.
        dest.writeValue(this.outputType);
        dest.writeString(this.urlExtra);
        dest.writeString(this.plainTextExtra);
    }


    /**
     * Copy constructor; every field is a String or an enum, so the copy shares those values with
     * the source.
     */
    InfoOutputData(InfoOutputData source) {

        this.title           =    source.getTitle();
        this.url             =    source.getUrl();
        this.previewUrl      =    source.getPreviewUrl();
        this.outputType      =    source.getOutputType();
        this.urlExtra            =    source.getUrlExtra();
        this.plainTextExtra     =    source.getPlainTextExtra();
    }

    /**
     * The field order must match writeToParcel: title, url, previewUrl, outputType, urlExtra,
     * plainTextExtra.
     */
    protected InfoOutputData(Parcel in) {

        this.title              =   in.readString();
        this.url                =   in.readString();
        this.previewUrl         =   in.readString();
        this.outputType         =   (OutputType) in.readValue(OutputType.class.getClassLoader());
        this.urlExtra           =   in.readString();
        this.plainTextExtra     =   in.readString();

    }

    /**
     * Required by Parcelable, and also used when InfoData reads these objects with readValue.
     */
    public static final Parcelable.Creator<InfoOutputData> CREATOR = new Parcelable.Creator<InfoOutputData>() {

        @Override
        public InfoOutputData createFromParcel(Parcel source) {
            return new InfoOutputData(source);
        }

        @Override
        public InfoOutputData[] newArray(int size) {
            return new InfoOutputData[size];
        }

    };

}
