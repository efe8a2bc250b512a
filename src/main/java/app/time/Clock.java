package app.time;

/**
 * An interface to model a clock.
 */
public interface Clock {

    /**
     * Returns the current time in milliseconds.
     */
    long now();
}
