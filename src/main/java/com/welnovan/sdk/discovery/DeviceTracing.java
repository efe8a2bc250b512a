/*
 * Holds an id and a list of traced devices, and carries them between components as a Parcelable.
 */
package com.welnovan.sdk.discovery;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DeviceTracing implements Parcelable
{
	private int id;

	public int getId()
	{
		return id;
	}

	public List<TracedDevice> getTracedDevices()
	{
		return tracedDevices;
	}

	private List<TracedDevice> tracedDevices = new ArrayList<>();

	DeviceTracing()
	{

	}

	void setId( int id )
	{
		this.id = id;
	}

	void setTracedDevices( List<TracedDevice> tracedDevices )
	{
		this.tracedDevices = tracedDevices;
	}

	// start of parcelable staff
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		dest.writeInt( id );
		dest.writeList( tracedDevices );
	}

	public static final Creator<DeviceTracing> CREATOR = new Creator<DeviceTracing>()
	{
		public DeviceTracing createFromParcel( Parcel in )
		{
			return new DeviceTracing( in );
		}

		public DeviceTracing[] newArray( int size )
		{
			return new DeviceTracing[ size ];
		}
	};
	// end of parcelable staff

	DeviceTracing(DeviceTracing deviceTracing)
	{
		// The copy takes the source's list object itself, so a change to that list shows in both
		// instances.
		this.id = deviceTracing.getId();
		this.tracedDevices = deviceTracing.getTracedDevices();
	}
	/**
	 * Reads the id and then the list, the same order writeToParcel uses; readList appends the
	 * elements to the list made by the field initializer.
	 */
	protected DeviceTracing(Parcel in)
	{
		this.id = in.readInt();
		in.readList( this.tracedDevices, TracedDevice.class.getClassLoader() );
	}
}
