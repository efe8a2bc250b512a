/*
 * Holds one bundle as handed to listeners: id, name, provider id, two flags, a timestamp, output
 * data by key and its InfoData items. It moves between Android components as a Parcelable, and
 * writeToParcel and the private Parcel constructor must use exactly the same field order; CREATOR
 * rebuilds instances through that constructor.
 */
package com.welnovan.sdk.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * InfoBundle
 *
 * <hr>
 * An InfoBundle is a group of InfoData items.
 */
public final class InfoBundleData implements Parcelable {
	
	private String id;
	private Map<String,InfoBundleOutputData> outputDataList = new HashMap<String,InfoBundleOutputData>();
	private List<InfoData> infoDataList = new ArrayList<InfoData>();
	/**
	 * Defaults to the creation time; the copy constructor and parceling keep the source value
	 * instead.
	 */
	private long timeStamp = System.currentTimeMillis();
	private String name;
	private long infoProviderId;
	private boolean itemsProtected;
	private boolean cached;

	InfoBundleData() {
	}
	
	/**
	 * Copies the map and the list into new containers, so adding or removing items in the copy
	 * leaves the source unchanged, while the contained objects stay shared.
	 */
	InfoBundleData(InfoBundleData bundle) {
		id = bundle.getId();
		outputDataList = new HashMap<String, InfoBundleOutputData>(bundle.getOutputDataList());
		infoDataList = new ArrayList<InfoData>(bundle.getInfoDataList());
		name = bundle.getName();
		infoProviderId = bundle.getInfoProviderId();
		itemsProtected = bundle.isItemsProtected();
		timeStamp = bundle.getTimeStamp();
		cached = bundle.isCached();
	}
	
	public String getId() {
		return id;
	}

	public List<InfoData> getInfoDataList() {
		return infoDataList;
	}

	public String getName() {
		return name;
	}
	
	public Map<String, InfoBundleOutputData> getOutputDataList() {
		return outputDataList;
	}

	/**
	 * Private, so outside this class the provider id can be set but not read.
	 */
	private long getInfoProviderId() {
		return infoProviderId;
	}

	public boolean isCached() {
		return cached;
	}

	public boolean isItemsProtected() {
		return itemsProtected;
	}

	void setCached(boolean cached) {
		this.cached = cached;
	}

	void setId(String id) {
		this.id = id;
	}

	void setInfoDataList(List<InfoData> infoDataList) {
		this.infoDataList = infoDataList;
	}

	void setInfoProviderId(long infoProviderId) {
		this.infoProviderId = infoProviderId;
	}

	void setItemsProtected(boolean itemsProtected) {
		this.itemsProtected = itemsProtected;
	}

	void setName(String name) {
		this.name = name;
	}
	
	void setOutputDataList(Map<String, InfoBundleOutputData> outputDataList) {
		this.outputDataList = outputDataList;
	}

	void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		// The map is written as a count followed by key and value pairs; values go through
		// writeValue, so their type must be one a Parcel can write.
		out.writeInt(outputDataList.size());
		for (Map.Entry<String, InfoBundleOutputData> item : outputDataList.entrySet()) {
			out.writeString(item.getKey());
			out.writeValue(item.getValue());
		}
		out.writeList(infoDataList);
		out.writeString(name);
		out.writeLong(infoProviderId);
		// Booleans travel as ints, 1 for true and 0 for false; the reader treats any nonzero value
		// as true.
		out.writeInt(itemsProtected ? 1 : 0);
		out.writeLong(timeStamp);
		out.writeInt(cached ? 1 : 0);
	}
	
	/**
	 * Reads in writeToParcel's order: id, map, list, name, provider id, protected flag, timestamp,
	 * cached flag; reordering either side shifts every later field.
	 */
	private InfoBundleData(Parcel in) {
		id = in.readString();
		int listSize = in.readInt();
		for (int i=0; i<listSize; i++) {
			String key = in.readString();
			// Reads exactly the written count of pairs, recreating each value with
			// InfoBundleOutputData's class loader.
			InfoBundleOutputData value = (InfoBundleOutputData) in.readValue(InfoBundleOutputData.class.getClassLoader());
			outputDataList.put(key, value);
		}
		// Appends to the list created in the field initializer, using InfoData's class loader for the
		// elements.
		in.readList(infoDataList, InfoData.class.getClassLoader());
		name = in.readString();
		infoProviderId = in.readLong();
		itemsProtected = (in.readInt()!=0);
		timeStamp = in.readLong();
		cached = (in.readInt()!=0);
	}
	
	/** Creator for this parcelable class. */
	public static final Parcelable.Creator<InfoBundleData> CREATOR = new Parcelable.Creator<InfoBundleData>() {
		public InfoBundleData createFromParcel(Parcel in) {
			return new InfoBundleData(in);
		}

		public InfoBundleData[] newArray(int size) {
			return new InfoBundleData[size];
		}
	};
	
}
