package app.time;

/**
 * An implementation of {@link Clock} that uses the platform's system clock for telling the time.
 */
public class SystemClock implements Clock {

    public static SystemClock getInstance() {
        return INSTANCE;
    }

    /**
     * Eager singleton. The private constructor keeps this the only instance.
     */
    private static final SystemClock INSTANCE = new SystemClock();

    private SystemClock() {

    }

    @Override
    public long now() {
        // Wall-clock time, which can jump when the system time is changed.
        return System.currentTimeMillis();
    }
}
