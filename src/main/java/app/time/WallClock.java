package app.time;

/**
 * An interface to model a wall clock.
 */
public interface WallClock {

    /**
     * Returns the current time.
     */
    @annotation.ClockMethod
    long now();
}
