package clock;

/**
 * A source of the current time, as SystemClock gives it.
 */
public interface Clock {

    /** Returns the current time in milliseconds since the epoch. */
    long currentTimeMillis();
}
