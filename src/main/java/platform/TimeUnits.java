package platform;

/**
 * Utility class for handling time unit values.
 */
public final class TimeUnits {

  /**
   * Converts time expressed in minutes to millis.
   * @param minutes time expressed in minutes which should be converted.
   * @return millis
   */
  public static long minutesToMillis(final int minutes) {
    // For example, 5 minutes gives 5 * 60 * 1000 = 300000 ms.
    return minutes * 60L * 1000;
  }
}
