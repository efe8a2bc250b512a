/*
 * Supplies wall-clock time in milliseconds through the Clock interface, using one lazily created
 * shared instance.
 */
package clock;

public class SystemClock implements Clock {

    private static SystemClock instance;

    public static SystemClock getInstance() {
        if (instance == null) {
            instance = new SystemClock();
        }
        return instance;
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private SystemClock() {
    }

}
