package app.datetime;

import org.joda.time.Chronology;
import org.joda.time.Instant;

/**
 * ReadableInstant defines an interface to an instant in the datetime
 * continuum.
 */
public interface ReadableInstant extends Comparable<ReadableInstant> {

    /**
     * Is this instant before another?
     * 
     * @param instant
     *            an instant to compare against
     * @return true if this instant is before the supplied instant
     */
    boolean isBefore(ReadableInstant instant);

    /**
     * Return the Chronology
     * 
     * @return the Chronology instance.
     */
    Chronology getChronology();

    /**
     * Return an instant equal to this one.
     * 
     * @return an equivalent Instant
     */
    Instant toInstant();

    /**
     * Return this instant in milliseconds.
     * 
     * @return a long representing a number of milliseconds
     */
    long getMillis();

}
