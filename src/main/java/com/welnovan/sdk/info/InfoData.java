package com.welnovan.sdk.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * dieses Objekt stellt die Daten zu einer Information da die von einem Welnovan ausgelesen wurde.
 *
 */
public final class InfoData implements Parcelable, Serializable {

    /**
     * ID der Information.
     */
    private String id;

    /**
     * InfoBundle (Sammlung) von Blukiis
     */
    private List<String> welnovanList = new ArrayList<String>();

    /**
     * Identifizierung(en) der InfoBundles
     */
    private List<String> bundleList = new ArrayList<String>();

    /**
     * Key = eindeutiger Schlüssel für jeden Output
     * Value = InfoOutputData
     */
    private Map<String, InfoOutputData> outputDataList = new HashMap<String, InfoOutputData>();

    /**
     * Empfangenene Signalstärke des verbundenen Welnovan.
     */
    private short rssi;

    /**
     * Bedingung die erfüllt sein muss damit diese InfoData angezeigt wird.
     * Optional. Kann auch leer bzw null sein.
     *
     * Liegt im JSON Format vor.
     */
    private String condition;

    /**
     * Name des InfoData Objektes.
     */
    private String name;

    /**
     * Identifier des InfoProviders.
     */
    private long infoProviderId;

    /**
     * TimeStamp für das Bestimmen der Gültigkeit des InfoData Objektes.
     *
     * Momentan wird der TimeStamp im Konstruktor erstellt.
     */
    private long timeStamp;

    /**
     * Indication if this data come from a loaded server result or a result that currently loaded from the server.
     *
     * True if InfoData is from cache loaded.
     * False if InfoData comes from a servercall.
     * Default is false.
     */
    private boolean cached;

    /**
     * Base of InfoData.
     */
    InfoData() {

        // The timestamp is set at creation time. The copy constructor and setTimeStamp overwrite
        // it, so a copy keeps the age of its source.
        this.timeStamp  = System.currentTimeMillis();

    }

    /**
     * Returns the condition of the InfoData
     * @return String condition
     */
    private String getCondition() {
        return condition;
    }

    /**
     * Ruft die ID des InfoProviders ab.
     * @return ID des InfoProviders
     */
    private long getInfoProviderId() {
        return infoProviderId;
    }

    /**
     * Keine besondere Verwendung.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public List<String> getWelnovanList() {
        return welnovanList;
    }

    public List<String> getBundleList() {
        return bundleList;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Map<String, InfoOutputData> getOutputDataList() {
        return outputDataList;
    }

    public short getRssi() {
        return rssi;
    }

    /**
     * Der TimeStamp beschreibt den Zeitpunkt für die Überprüfung der Gültigkeit von
     * InfoData.
     *
     * @return TimeStamp
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Returns true if InfoData comes from cache.
     * Returns false if InfoData comes from a server call.
     *
     * @return True or false.
     */
    public boolean isCached() {
        return cached;
    }

    void setWelnovanList(List<String> welnovanList) {
        this.welnovanList = welnovanList;
    }

    void setBundleList(List<String> bundleList) {
        this.bundleList = bundleList;
    }

    void setCached(boolean cached) {
        this.cached = cached;
    }

    void setCondition(String condition) {
        this.condition = condition;
    }

    void setId(String id) {
        this.id = id;
    }

    void setInfoProviderId(long infoProviderId) {
        this.infoProviderId = infoProviderId;
    }

    void setName(String name) {
        this.name = name;
    }

    void setOutputDataList(Map<String, InfoOutputData> outputDataList) {
        this.outputDataList = outputDataList;
    }

    void setRssi(short rssi) {
        this.rssi = rssi;
    }

    /**
     * Der TimeStamp beschreibt den Zeitpunkt für die Überprüfung der Gültigkeit von
     * InfoData.
     * @param timeStamp
     */
    void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * The field order here must match the Parcel constructor exactly. Any field added or moved has
     * to change both places the same way.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.id);
        dest.writeList(this.welnovanList);
        dest.writeList(this.bundleList);

        // The map is written as a count followed by key/value pairs, so the reader knows how many
        // pairs to read.
        dest.writeInt(outputDataList.size());
        for(Map.Entry<String, InfoOutputData> entry : outputDataList.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeValue(entry.getValue());
        }

        // rssi is boxed to a Short and written with a type tag; the reader must use readValue and
        // cast it back to short.
        dest.writeValue(this.rssi);
        dest.writeString(this.name);
        dest.writeLong(this.infoProviderId);
        dest.writeString(this.condition);
        dest.writeLong(this.timeStamp);
        // A boolean is stored as an int: 1 for true, 0 for false.
        dest.writeInt(this.cached ? 1 : 0);
    }

    /**
     * Use to create a copy of a given InfoData object.
     * @param source Source
     */
    InfoData(InfoData source) {

        this.id               =    source.getId();
        // The lists and the map are new containers, so changing them does not affect the source.
        // The InfoOutputData values inside the map are the same object references.
        this.welnovanList       =    new ArrayList<>(source.getWelnovanList());
        this.bundleList       =    new ArrayList<>(source.getBundleList());
        this.outputDataList   =    new HashMap<>(source.getOutputDataList());
        this.rssi             =    source.getRssi();
        this.condition        =    source.getCondition();
        this.name             =    source.getName();
        this.infoProviderId   =    source.getInfoProviderId();
        this.timeStamp        =    source.getTimeStamp();
        this.cached           =    source.isCached();
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected InfoData(Parcel in) {

        this.id                 =   in.readString();
        // readList appends to the list passed in, so this depends on the field initialisers having
        // created empty lists.
        in.readList(this.welnovanList, List.class.getClassLoader());
        in.readList(this.bundleList, List.class.getClassLoader());

        // The pair count written by writeToParcel; a count of zero leaves the map empty.
        int sizeOutputDataList = in.readInt();
        for(int i = 0; i < sizeOutputDataList; i++) {
            String key = in.readString();
            InfoOutputData value = (InfoOutputData) in.readValue(InfoOutputData.class.getClassLoader());
            this.outputDataList.put(key, value);
        }

        // Mirrors the boxed writeValue of rssi; the result is unboxed from Short to short.
        this.rssi               =   (short) in.readValue(short.class.getClassLoader());
        this.name               =   in.readString();
        this.infoProviderId     =   in.readLong();
        this.condition          =   in.readString();
        this.timeStamp          =   in.readLong();
        // Any non-zero int counts as true.
        this.cached             =   in.readInt() != 0;

    }

    public static final Creator<InfoData> CREATOR = new Creator<InfoData>() {

        @Override
        public InfoData createFromParcel(Parcel source) {
            return new InfoData(source);
        }

        @Override
        public InfoData[] newArray(int size) {
            return new InfoData[size];
        }

    };

}
