package app.datetime;

import org.joda.time.Chronology;
import org.joda.time.DateTimeField;
import org.joda.time.DateTimeFieldType;

/**
 * ReadablePartial defines an interface to a partial datetime made of
 * indexed fields.
 */
public interface ReadablePartial extends Comparable<ReadablePartial> {

    /**
     * Return the field type that is contained at the specified index.
     * 
     * @param index
     *            the index to retrieve
     * @return the field type represented at that index
     */
    DateTimeFieldType getFieldType(int index);

    /**
     * Return a field contained at the specified index.
     * 
     * @param index
     *            the index to retrieve
     * @return the field represented at that index
     */
    DateTimeField getField(int index);

    /**
     * Check whether a field type is supported by this instance.
     * 
     * @param type
     *            the field type to check
     * @return true if the field is supported
     */
    boolean isSupported(DateTimeFieldType type);

    /**
     * Return a Chronology
     * 
     * @return a Chronology instance
     */
    Chronology getChronology();

    /**
     * Return the value stored at the specified index.
     * 
     * @param index
     *            the index to retrieve
     * @return the value represented at that index
     */
    int getValue(int index);

    /**
     * Return the index of the specified field type.
     * 
     * @param type
     *            the field type to check
     * @return the index of the field type
     */
    int indexOf(DateTimeFieldType type);

    /**
     * Returns the number of contained fields.
     * 
     * @return number of fields
     */
    int size();

}
