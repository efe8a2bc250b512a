package com.welnovan.sdk.config;

import com.welnovan.sdk.common.WelnovanController;
import com.welnovan.sdk.logging.BlkiLog;
import com.google.gson.internal.LinkedTreeMap;

import java.util.UUID;

/**
 * Holds one configuration value in two copies: the value on the device and the value last known to
 * the cloud. String values may be kept encrypted in both fields, so every read path goes through
 * decryptIfNeeded.
 */
public final class WelnovanDataItem<T> {

    /**
	 * Contains the value of type T
	 */
	private T deviceValue;

	/**
	 * contains the value after it has been modified on the Cloud.
	 */
	private T cloudValue;

	/**
	 * Milliseconds since the epoch of the last change that set modified; 0 whenever modified is
	 * cleared by setDeviceValue or a cloud download.
	 */
	private long lastModified;
	
	/**
	 * True while deviceValue holds a change that has not yet been copied into cloudValue by
	 * syncModifiedValue.
	 */
	private boolean modified;

    /**
     * Contains the key of this data item.
     *
     */
	private String id;

    /**
     * Contains a reference to the type of T
     */
	private transient Class<T> valueType;

    /**
     * The type of T, converted to string
     */
    private String valueTypeAsString;

	public T getCloudValue() {
		// cloudValue is stored in the encrypted form when encryption is on, so it is decrypted on
		// every read.
		return decryptIfNeeded(cloudValue);
	}

	public T getDeviceValue() {
		return decryptIfNeeded(deviceValue);
	}

	public Class<T> getValueType() {
		return valueType;
	}

    /**
     *
     * @return true if the cloud also knows this data object
     */
	public boolean isCloudSupported() {
		return cloudSupported;
	}

	/**
	 * is true if deviceValue has been updated, but cloudValue has not been updated yet.<br/>
	 * The cloudValue will be updated when an upload to the cloud has been done.
	 * @return
	 */
	public boolean isModified() {
		return modified;
	}

    /**
     *
     * @return the key id
     */
	String getId() {
		return id;
	}

    /**
     *
     * @return timestamp of value last updates
     */
	long getLastModified() {
		return lastModified;
	}

    /**
     * Removes the cloudValue from memory.
     */
	void clearCloudValue() {
		this.cloudValue = null;
	}

    /**
     * Update the deviceValue.
     * <br>If notifyModifiedListener is false or the value is null, isModified is set to false and lastModified to 0.</br>
     * @param deviceValue
     * @param notifyModifiedListener
     */
	void setDeviceValue(T deviceValue, boolean notifyModifiedListener) {

		// The parameter is replaced by its encrypted form before the comparisons below, because
		// the stored fields also hold encrypted strings; comparing plain text with cipher text
		// would always differ.
		deviceValue = encryptIfNeeded(deviceValue);
		if (notifyModifiedListener) {

			// A null value never counts as a change, so no listener call and the modified flag is
			// cleared even though null is still stored below.
			if (deviceValue == null) {

				// null not allowed for notifyModifiedListener
				modified = false;
				lastModified = 0;

			} else if (!isEqual(this.deviceValue, deviceValue) || !isEqual(this.cloudValue, deviceValue)) {

				modified = true;
				lastModified = System.currentTimeMillis();

				// The listener is transient and may not be set after deserialization.
				if (modifiedListener != null) {
					modifiedListener.onModified();
				}
			}

		} else {
			// Without notification the value is taken as already in sync, for example when it was
			// just read from the device.
			modified = false;
			lastModified = 0;
		}

		// Stored last, after the comparisons above have used the old value.
		this.deviceValue = deviceValue;
	}

    /**
     * If the deviceValue has been modified, the cloudValue is updated with this value. Also
     * isModified is set to false.
     *
     */
	void syncModifiedValue() {
		if (modified) {
			// Copies the stored form as is, so an encrypted device value stays encrypted in
			// cloudValue.
			this.cloudValue = deviceValue;
			modified = false;
		}
	}

    /**
     * Clears the flag without touching lastModified or cloudValue.
     */
    void resetModified() {
        modified = false;
    }

    /**
     * Sets a single field of the cloudValue, creating the cloudValue if needed.
     * @param cloudValue
     */
    <F> void setCloudValueFromString(String cloudValue, String path, Class<F> fieldType) throws Exception {

        // The string is converted to the field type before any instance is created, so a parse
        // failure throws without creating cloudValue.
        Object obj = valueOfString(cloudValue, fieldType);

        if (this.cloudValue == null) {
            // Created by class name because the value type is only known at runtime; the result
            // may be null, which the next check guards.
            this.cloudValue = (T) Util.createInstance(valueType.getName(), null, null);
        }

        if (this.cloudValue != null) {            
            Util.setField(this.cloudValue, path, obj);
        }

        // mark as downloaded
		modified = false;
		// After a download the device copy is treated as in sync, so any pending local change is
		// no longer reported.
		lastModified = 0;
    }

    /**
     *
     * @param cloudValue
     */
	void setCloudValueFromString(String cloudValue) {

		try {
            // Uses the stored type name rather than valueType, which is transient and may be null
            // after deserialization.
            this.cloudValue = (T) valueOfString(cloudValue, Class.forName(valueTypeAsString));

		} catch (Exception e) {
			// A value that fails to parse is only logged; cloudValue keeps its previous content.
			BlkiLog.error(e.toString());
		}
	}

    /**
     * Returns the modified value in device format.
     * <br> Should only be used when modified==true, otherwise null should be returned</br>
     * @return String representation of modified device value
     */
    String getModifiedValueAsString() {

		// Read once into a local so the null check and the conversion see the same value.
		T deviceValue = this.deviceValue;

		if (modified && deviceValue != null) {

			try {
                // Returns null for types valueAsString does not handle, as well as on error.
                return valueAsString(deviceValue, Class.forName(valueTypeAsString));
			} catch (Exception e) {
				BlkiLog.error(e.toString());
				return null;
			}

		} else {
			return null;
		}
	}

    /**
     * Returns the modified value in device format.
     * <br> Should only be used when modified==true, otherwise null should be returned</br>
     * @return String representation of modified device value
     */
    <F> String getModifiedValueAsString(String fieldname) throws Exception {

        T deviceValue = this.deviceValue;

        if (modified && deviceValue != null) {
            // Reads one field of a composite value; a null field gives null, the same as no
            // change.
            Object f = Util.getField(deviceValue, fieldname);
            if (f != null) {
                // The type comes from the runtime class of the field value, so a field declared as
                // Object still converts by its actual class.
                return valueAsString(f, f.getClass());
            }
        }
        return null;
    }

    /**
     * conversion from T to device format (HexString)
     * @param value
     * @return
     */
    private String valueAsString(Object value, Class<?> type) {

        String result = null;

        if (value != null && type != null) {

            String name = type.getSimpleName();
            if (name.equals("String")) {
                // Strings go out decrypted, so the device format always holds plain text.
                result = (String) decryptIfNeeded((T) value);

            } else if (name.equals("Integer") || name.equals("Short")) {
                result = String.valueOf(value);

            } else if (name.equals("UUID")) {
                result = Util.UUIDtoHexString((UUID) value);

            } else if (name.equals("Boolean")) {
                result = ((Boolean)value) ? "1" : "0";
            }
        }

        return result;
    }

    /**
     * conversion from device format (String) to the field type
     * @param value
     * @return
     */
    private <R> R valueOfString(String value, Class<R> type) {

        R result = null;

        if (value != null && type != null) {

            String name = type.getSimpleName();
            if (name.equals("String")) {
                result = (R) encryptIfNeeded((T) value);

            } else if (name.equals("Integer")) {
                result = (R) Integer.valueOf(value);

            } else if (name.equals("UUID")) {
                // The hex form has no dashes, so it is reformatted before UUID.fromString can
                // parse it.
                value = Util.hexStringToUUIDString(value);
                result = (R) UUID.fromString(value);

            } else if (name.equals("Short")) {
                result = (R) Short.valueOf(value);

            } else if (name.equals("Boolean")) {
                result = (R) Boolean.valueOf(value.equals("1"));
            }
        }

       return result;
    }


    /**
     * Constructor.<br>
     *
     * Will set the valueType to the provided type and store the type as a String.
     *
     * @param id
     * @param valueType
     */
	WelnovanDataItem(String id, Class<T> valueType) {
		this.id = id;
		this.valueType = valueType;
		// The name is kept because valueType is transient and must be rebuilt from it after
		// deserialization.
		this.valueTypeAsString = valueType.getName();
	}

    /**
     * Constructor.<br>
     *
     * Will set the valueType to the provided type and store the type as a String.
     *
     * @param id
     * @param valueType
     * @param cloudSupported
     */
	WelnovanDataItem(String id, Class<T> valueType, boolean cloudSupported, boolean encrypt) {
		this.id = id;
		this.valueType = valueType;
		this.valueTypeAsString = valueType.getName();
		this.cloudSupported = cloudSupported;
		this.encrypted = encrypt;
	}


    /**
     * Null-safe comparison of two values using equals.
     *
     * <br>Does NOT check if both objects are instances of type T !!!</br>
     *
     * @param a
     * @param b
     * @return
     */
	private boolean isEqual(T a, T b) {

        // Identity check also covers both being null.
        if (a == b) return true;
        if ((a == null) || (b == null)) return false;

        return a.equals(b);
	}
	
	/**
	 * Constructor
	 */
	private WelnovanDataItem() {
	}

    /**
     * Encrypt the input if neeed
     * @param value
     * @return
     */
	private T encryptIfNeeded(T value) {
		T result;
		// Only String values are encrypted; other types pass through unchanged even when encrypted
		// is set.
		if (encrypted && value instanceof String) {
			result = (T) WelnovanController.getInstance().getConfigDataManager().getKeyChain().encryptString((String)value);
		} else {
			result = value;
		}
		return result;
	}

    /**
     * Decrypt the input if neeed
     * @param value
     * @return
     */
	private T decryptIfNeeded(T value) {
		T result;
		if (encrypted && value instanceof String) {
			result = (T) WelnovanController.getInstance().getConfigDataManager().getKeyChain().decryptString((String)value);
		} else {
			result = value;
		}
		return result;
	}

	interface OnModifiedListener {
		void onModified();
	}
	
	/**
	 * Listener for OnModifiedListener
	 */
	private transient OnModifiedListener modifiedListener;
	
	/**
	 * Whether the cloud also knows this data item.
	 */
	private boolean cloudSupported;
	
	/**
	 * If true, String values are stored encrypted and decrypted when read.
	 */
	private boolean encrypted;
	
	/*
	 * --------------------------- Setters and getters -----------------
	 */
	
	void setModifiedListener(OnModifiedListener listener) {
		this.modifiedListener = listener;
	}

    /**
     * This is to guarantee the correct data types after a json de-serializing operation. Usually this will
     * result in keeping the same values, but just convert the (incorrect!) type some other variable.
     *
     * <br>Essentially (for example), an integer will be de-serialized by gson as a Double.</br>
     *
     */
    void correctValueTypes() {
        // A class name that cannot be loaded leaves both values with their deserialized types.
        if (valueType == null) {
            try {
                valueType = (Class<T>) Class.forName(valueTypeAsString);
            } catch (Exception e) {
                return;
            }
        }
        // Both copies need converting since either may have been written by the JSON layer.
        deviceValue = (T) convertValueType(valueType, deviceValue);
        cloudValue = (T) convertValueType(valueType, cloudValue);
    }

    private Object convertValueType(Class<T> type, Object object) {
        // Only types in the datatype package are rebuilt from a map; other maps are returned
        // unchanged.
        if (object instanceof LinkedTreeMap) {
            if (type.getName().contains("com.welnovan.sdk.config.datatype"))
                return mapToDataObject(type, (LinkedTreeMap<String, Object>)object);
        }
        else
        if (object instanceof Double) {
            // The fraction is dropped, so 3.7 becomes 3; values beyond the short range wrap when
            // cast, for example 70000 becomes 4464.
            int value = ((Double) object).intValue();

            String typeName = type.getSimpleName();

            if (typeName.equals("Integer")) {
                return value;

            } else if (typeName.equals("int")) {
                return value;

            } else if (typeName.equals("Short")) {
                return (short) value;

            } else if (typeName.equals("short")) {
                return (short) value;
            }
        }
        else
        if (object instanceof String) {
            // A UUID is assumed to be stored in the dashed text form here, unlike the hex form
            // used for the device.
            String typeName = type.getSimpleName();

            if (typeName.equals("UUID")) {
                return UUID.fromString(String.valueOf(object));
            }
        }

        return object;
    }

    /**
     * Converts a LinkedTreeMap<String, Object> (which most likely comes from gson) into a proper datatype.<br/>
     *
     * @param map
     *
     * @return the populated data object
     */
    private T mapToDataObject(Class<T> type, LinkedTreeMap<String, Object> map) {

        // Fields are filled one by one; a failing field is logged and skipped, so the result may
        // be partly filled.
        Object instance = Util.createInstance(type.getName(), null, null);

        for (String fieldName : map.keySet()) {

            try {
                Object value = map.get(fieldName);
                // Converted recursively by the declared field type, so nested maps and numbers get
                // the right types as well.
                Util.setField(instance, fieldName, convertValueType((Class<T>) Util.getFieldType(instance, fieldName), value));

            } catch (Exception e) {
                BlkiLog.error("mapToDataObject.error: " + e.getMessage());
            }
        }

        return (T) instance;
    }


}
