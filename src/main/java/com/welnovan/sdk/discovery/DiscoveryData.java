/*
 * Gathers what is known about one discovered Bluetooth device: address, name, signal samples,
 * beacon states, firmware details and the optional Eddystone, iBeacon and key payloads. Package
 * code fills it through the setters, while public callers mostly get getters. Signal strength is
 * stored as a list of samples and reported as their average. An instance can be duplicated with
 * the copy constructor, which gives the copy its own lists and nested data objects. It can also be
 * sent through a Parcel, where writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.welnovan.sdk.discovery;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.welnovan.sdk.common.WelnovanSubType;
import com.welnovan.sdk.common.WelnovanType;
import com.welnovan.sdk.common.CommonState;

import java.util.LinkedList;

public final class DiscoveryData implements Parcelable
{
	/**
	 * Raw RSSI samples: getRssi averages them, and setRssi either replaces them or appends to
	 * them.
	 */
	private LinkedList<Short> rssiList = new LinkedList<>();
	private String macAddress;
	private String deviceName;
	private BluetoothDevice device;
	private String welnovanId;
	private long deviceFoundDate;

	private SecureBeaconState secureBeaconState = SecureBeaconState.OFF;
	private CommonState eventBeaconState = CommonState.UNDEFINED;
	private CommonState energySaveState = CommonState.UNDEFINED;
	private boolean serviceFrameEnabled;
	private LinkedList<String> frameWarnings = new LinkedList<>();
	private BeaconSensorData beaconSensorData;
	private boolean serviceMode;
	private String firmware;
	private String product;
	private int hardware;
	private int advInterval = 0;
	/**
	 * Battery keeps Integer.MIN_VALUE, and txPower keeps Short.MIN_VALUE, until a setter is
	 * called, so that value is what a caller reads when no reading was set.
	 */
	private int battery = Integer.MIN_VALUE;

	private EddystoneData eddystoneData;
	private IBeaconData iBeaconData;
	private KeyData keyData;

	private WelnovanSubType subType = WelnovanSubType.UNKNOWN;

	private short txPower = Short.MIN_VALUE;

	DiscoveryData()
	{
	}

	/**
	 * Warnings are dropped while subType is still UNKNOWN, so setSubType has to run first for them
	 * to be kept.
	 */
	void addFrameWarnings(final LinkedList<String> warnings)
	{

		if (!subType.equals(WelnovanSubType.UNKNOWN))
			frameWarnings.addAll(warnings);

	}

	public int getAdvInterval()
	{
		return advInterval;
	}

	/**
	 * Worked out from subType each time rather than stored, so it follows every setSubType call.
	 */
	public WelnovanType getType()
	{
		return subType.getType();
	}


	public int getBattery()
	{
		return battery;
	}

	public BeaconSensorData getBeaconSensorData()
	{
		return beaconSensorData;
	}

	public String getWelnovanId()
	{
		return welnovanId;
	}

	public BluetoothDevice getDevice()
	{
		return device;
	}

	public long getDeviceFoundDate()
	{
		return deviceFoundDate;
	}

	public String getDeviceName()
	{
		return deviceName;
	}

	/**
	 * return eddystone data
	 *
	 * @return eddystone data, or null if none was set
	 */
	public EddystoneData getEddystoneData()
	{
		return eddystoneData;
	}

	public CommonState getEnergySaveState()
	{
		return energySaveState;
	}

	public CommonState getEventBeaconState()
	{
		return eventBeaconState;
	}

	public String getFirmware()
	{
		return firmware;
	}

	LinkedList<String> getFrameWarnings()
	{
		return frameWarnings;
	}

	int getHardware()
	{
		return hardware;
	}

	/**
	 * return key data
	 *
	 * @return key data, or null if none was set
	 */
	public KeyData getKeyData()
	{
		return keyData;
	}

	public String getMacAddress()
	{
		return macAddress;
	}

	public String getProduct()
	{
		return product;
	}

	private LinkedList<Short> getRssiList()
	{
		return rssiList;
	}

	/**
	 * Returns the integer mean of the samples, truncated toward zero: samples -60, -70 and -71 sum
	 * to -201, and -201 / 3 gives -67. With no samples it returns Short.MIN_VALUE.
	 */
	public short getRssi()
	{
		if (rssiList.isEmpty())
			return Short.MIN_VALUE;

		int rssiListSize = rssiList.size();
		int sum = 0;
		for (int i = 0; i < rssiListSize; i++)
			sum += rssiList.get(i);

		return (short) (sum / rssiListSize);
	}

	public SecureBeaconState getSecureBeaconState()
	{
		return secureBeaconState;
	}

	public WelnovanSubType getSubType()
	{
		return subType;
	}

	public short getTxPower()
	{
		return txPower;
	}

	/**
	 * return iBeacon data
	 *
	 * @return iBeacon data, or null if none was set
	 */
	public IBeaconData getiBeaconData()
	{
		return iBeaconData;
	}

	boolean isServiceFrameEnabled()
	{
		return serviceFrameEnabled;
	}

	public boolean isServiceMode()
	{
		return serviceMode;
	}

	void setAdvInterval(int advInterval)
	{
		this.advInterval = advInterval;
	}

	void setBattery(int battery)
	{
		this.battery = battery;
	}

	void setBeaconSensorData(BeaconSensorData beaconSensorData)
	{
		this.beaconSensorData = beaconSensorData;
	}

	void setWelnovanId(String welnovanId)
	{
		this.welnovanId = welnovanId;
	}

	void setDevice(BluetoothDevice device)
	{
		this.device = device;
	}

	void setDeviceFoundDate(long deviceFoundDate)
	{
		this.deviceFoundDate = deviceFoundDate;
	}

	void setDeviceName(String deviceName)
	{
		this.deviceName = deviceName;
	}

	void setEddystoneData(EddystoneData eddystoneData)
	{
		this.eddystoneData = eddystoneData;
	}

	void setEnergySaveState(CommonState energySaveState)
	{
		this.energySaveState = energySaveState;
	}

	void setEventBeaconState(CommonState eventBeaconState)
	{
		this.eventBeaconState = eventBeaconState;
	}

	void setFirmware(String firmware)
	{
		this.firmware = firmware;
	}

	void setHardware(int hardware)
	{
		this.hardware = hardware;
	}

	void setKeyData(KeyData keyData)
	{
		this.keyData = keyData;
	}

	void setMacAddress(String macAddress)
	{
		this.macAddress = macAddress;
	}

	void setProduct(String product)
	{
		this.product = product;
	}

	/**
	 * Replaces all earlier samples with this single value.
	 */
	void setRssi(short rssi)
	{
		setRssi(rssi, false);
	}

	/**
	 * write rssi value to temp container
	 *
	 * @param rssi value to store
	 * @param appendMode , false to clear rssi container and write one value to it, true to append value to rssi
	 * container
	 */
	void setRssi(short rssi, boolean appendMode)
	{
		// Example: setRssi(-60) followed by setRssi(-70, true) leaves [-60, -70], and getRssi then
		// gives -65; a later setRssi(-50) leaves just [-50].
		if (!appendMode)
			rssiList.clear();

		rssiList.add(rssi);
	}

	void setSecureBeaconState(SecureBeaconState secureBeaconState)
	{
		this.secureBeaconState = secureBeaconState;
	}

	void setServiceFrameEnabled(boolean serviceFrameEnabled)
	{
		this.serviceFrameEnabled = serviceFrameEnabled;
	}

	void setServiceMode(boolean serviceMode)
	{
		this.serviceMode = serviceMode;
	}

	void setSubType(WelnovanSubType subType)
	{
		this.subType = subType;
	}

	void setTxPower(short txPower)
	{
		this.txPower = txPower;
	}

	void setiBeaconData(IBeaconData iBeaconData)
	{
		this.iBeaconData = iBeaconData;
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
		dest.writeLong( deviceFoundDate );
		dest.writeList( rssiList );
		dest.writeString( macAddress );
		dest.writeString( welnovanId );
		dest.writeString( deviceName );
		dest.writeValue( device );
		// Enums are written as their toString text and rebuilt with valueOf, which throws
		// IllegalArgumentException if the text is not the name of a constant.
		dest.writeString( secureBeaconState.toString() );
		dest.writeString( eventBeaconState.toString() );
		dest.writeString( energySaveState.toString() );
		// Booleans travel as the int 1 or 0, and the reader treats any non-zero value as true.
		dest.writeInt( serviceFrameEnabled ? 1 : 0 );
		dest.writeList( frameWarnings );
		dest.writeValue( beaconSensorData );
		dest.writeString( firmware );
		dest.writeString( product );
		dest.writeInt( hardware );
		dest.writeInt( serviceMode ? 1 : 0 );
		dest.writeValue( eddystoneData );
		dest.writeValue( iBeaconData );
		dest.writeValue( keyData );
		dest.writeString( subType.toString() );
		dest.writeInt( advInterval );
		dest.writeInt( battery );
		// writeValue boxes this as a Short, and the Parcel constructor casts readValue back to
		// Short and unboxes it.
		dest.writeValue( txPower );
	}

	public static final Creator<DiscoveryData> CREATOR = new Creator<DiscoveryData>()
	{
		public DiscoveryData createFromParcel( Parcel in )
		{
			return new DiscoveryData( in );
		}

		public DiscoveryData[] newArray( int size )
		{
			return new DiscoveryData[ size ];
		}
	};
	// end of parcelable staff

	DiscoveryData(final DiscoveryData discoveryData)
	{
		this.deviceFoundDate = discoveryData.getDeviceFoundDate();
		// The sample and warning lists are cloned, so later setRssi or addFrameWarnings calls on
		// one object leave the other unchanged; their elements are Short and String values.
		this.rssiList = (LinkedList<Short>) discoveryData.getRssiList().clone();
		this.macAddress = discoveryData.getMacAddress();
		this.deviceName = discoveryData.getDeviceName();
		this.welnovanId = discoveryData.getWelnovanId();
		this.device = discoveryData.getDevice();
		this.secureBeaconState = discoveryData.getSecureBeaconState();
		this.eventBeaconState = discoveryData.getEventBeaconState();
		this.energySaveState = discoveryData.getEnergySaveState();
		this.serviceFrameEnabled = discoveryData.isServiceFrameEnabled();
		this.frameWarnings = (LinkedList<String>) discoveryData.getFrameWarnings().clone();
		// Nested data objects are copied through their own copy constructors when present and stay
		// null otherwise; device and the strings are assigned directly.
		if (discoveryData.getBeaconSensorData() != null)
			this.beaconSensorData = new BeaconSensorData(discoveryData.getBeaconSensorData());
		this.firmware = discoveryData.getFirmware();
		this.product = discoveryData.getProduct();
		this.hardware = discoveryData.getHardware();
		this.serviceMode = discoveryData.isServiceMode();
		if (discoveryData.getEddystoneData() != null)
			this.eddystoneData = new EddystoneData(discoveryData.getEddystoneData());
		if (discoveryData.getiBeaconData() != null)
			this.iBeaconData = new IBeaconData(discoveryData.getiBeaconData());
		if (discoveryData.getKeyData() != null)
			this.keyData = new KeyData(discoveryData.getKeyData());
		this.subType = discoveryData.getSubType();
		this.advInterval = discoveryData.getAdvInterval();
		this.battery = discoveryData.getBattery();
		this.txPower = discoveryData.getTxPower();

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so adding or moving a field on
	 * only one side misaligns every read after it.
	 */
	protected DiscoveryData( Parcel in )
	{
		this.deviceFoundDate = in.readLong();
		// readList appends to the empty list created by the field initializer; the same holds for
		// frameWarnings below.
		in.readList( this.rssiList, LinkedList.class.getClassLoader() );
		this.macAddress = in.readString();
		this.welnovanId = in.readString();
		this.deviceName = in.readString();
		this.device = (BluetoothDevice) in.readValue( BluetoothDevice.class.getClassLoader() );
		this.secureBeaconState = SecureBeaconState.valueOf( in.readString() );
		this.eventBeaconState = CommonState.valueOf( in.readString() );
		this.energySaveState = CommonState.valueOf( in.readString() );
		this.serviceFrameEnabled = in.readInt() != 0;
		in.readList( this.frameWarnings, LinkedList.class.getClassLoader() );
		this.beaconSensorData = (BeaconSensorData) in.readValue( BeaconSensorData.class.getClassLoader() );
		this.firmware = in.readString();
		this.product = in.readString();
		this.hardware = in.readInt();
		this.serviceMode = in.readInt() != 0;
		this.eddystoneData = (EddystoneData) in.readValue( EddystoneData.class.getClassLoader() );
		this.iBeaconData = (IBeaconData) in.readValue( IBeaconData.class.getClassLoader() );
		this.keyData = (KeyData) in.readValue( KeyData.class.getClassLoader() );
		this.subType = WelnovanSubType.valueOf( in.readString() );
		this.advInterval = in.readInt();
		this.battery = in.readInt();
		this.txPower = (Short) in.readValue( short.class.getClassLoader() );
	}
}
