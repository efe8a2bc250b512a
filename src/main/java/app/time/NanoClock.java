package app.time;

/**
 * An interface to model a clock that counts nanoseconds.
 */
public interface NanoClock {

    /**
     * Returns the current time in nanoseconds.
     *
     * @return time in nanoseconds
     */
    @annotation.ClockMethod
    long nowNanos();
}
