package app.datetime;

import org.joda.time.DateTime;

/**
 * A point in time read by its time of day, backed by a joda DateTime in the default time zone.
 */
public final class TimeOfDay {

    private final DateTime dateTime;

    public TimeOfDay(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    public static TimeOfDay of(long millis) {
        return new TimeOfDay(new DateTime(millis));
    }

    /**
     * Keeps the time of day and moves it onto the given date.
     */
    public TimeOfDay withDate(int year, int month, int day) {
        return new TimeOfDay(dateTime.withDate(year, month, day));
    }

    public TimeOfDay plusDays(int days) {
        return new TimeOfDay(dateTime.plusDays(days));
    }

    public boolean isBefore(TimeOfDay other) {
        return dateTime.isBefore(other.dateTime);
    }

    public boolean isAfter(TimeOfDay other) {
        return dateTime.isAfter(other.dateTime);
    }

    public int getHour() {
        return dateTime.getHourOfDay();
    }

    public int getMinute() {
        return dateTime.getMinuteOfHour();
    }

    public int getYear() {
        return dateTime.getYear();
    }

    public int getMonth() {
        return dateTime.getMonthOfYear();
    }

    public int getDay() {
        return dateTime.getDayOfMonth();
    }

    @Override
    public String toString() {
        return dateTime.toString();
    }
}
