package app.datetime;

import org.joda.time.DateTime;

/**
 * ReadableDateTime defines an interface to an instant that can be returned as a DateTime.
 */
public interface ReadableDateTime extends ReadableInstant {

    /**
     * Return a DateTime.
     * 
     * @return a DateTime
     */
    DateTime toDateTime();

}
