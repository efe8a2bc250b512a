/*
 * Notification IDs that the trimmer treats as this app's own.
 */
package app.notification;

public final class NotificationIds {

    public static int legacyId;

    public static int alertId         = 1;

    public static int monitoringId    = 3;
}
