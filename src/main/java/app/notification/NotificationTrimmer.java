package app.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class NotificationTrimmer {

    private Context context;

    public NotificationTrimmer(Context c) {
        context = c;
    }

    /**
     * Removes entries in place and returns the same list. The index advances only when an entry is
     * kept, so the entry that moves into a removed slot is not skipped.
     */
    private List<StatusBarNotification> removeOwnNotifications(List<StatusBarNotification> active) {
        // remove own notifications from the list since they should not count
        int i = 0;
        // IDs alertId, monitoringId, 4, legacyId and 9999 count as this app's own.
        while (i < active.size()) {
            if (active.get(i).getId() != NotificationIds.alertId &&
                    active.get(i).getId() != NotificationIds.monitoringId &&
                    active.get(i).getId() != 4 &&
                    active.get(i).getId() != NotificationIds.legacyId &&
                    active.get(i).getId() != 9999)
            {
                i++;
                continue;
            }
            active.remove(i);
        }

        return active;
    }

    /**
     * The given limit is NOT an minimum limit, in opposite to it is an upper limit. So if we have
     * four notifications but we are only allowed to have three, we will cancel one of those.
     * Only foreign notifications are counted.
     * @param limit maximum allowed notification count
     */
    public void trimNotifications(Integer limit) {
        if (limit  == null) return;

        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        List<StatusBarNotification> active =
                removeOwnNotifications(new LinkedList<>(Arrays.asList(manager.getActiveNotifications())));;

        // The limit counts only the remaining foreign entries; a null limit has already returned
        // early.
        if (active.size() <= limit) return;
        // now sort with the newest in front of the list
        Collections.sort(active, new Comparator<StatusBarNotification>() {

            @Override
            public int compare(StatusBarNotification o1, StatusBarNotification o2) {
                // Long.signum keeps the sign of the long difference without an int cast, so large
                // time gaps cannot flip the order. Newest entries come first.
                return Long.signum(o2.getPostTime() - o1.getPostTime());
            }

        });

        // Keeps the first limit entries, which are the newest. For example, a limit of 3 with 5
        // entries cancels the two oldest.
        for (int i=limit; i<active.size(); i++) {
            manager.cancel(active.get(i).getId());
        }

    }

}
