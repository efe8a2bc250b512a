/*
 * Keeps one ongoing, silent, minimum-priority notification that lists which monitoring features
 * are switched on in the shared preferences. The constructor registers the channel and prepares
 * the builder. refresh and withService re-read the preferences and swap in an inbox style with one
 * line per active feature. showNotification posts the result under ID 4, or cancels it when
 * nothing is active. getNotification returns the builder's current state, so refresh or
 * withService must run first for the list to appear.
 */
package app.notification;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.f24.ensplus.multifunction.button.MultifunctionButtonModule;

import de.btdalarm.mobile.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import platform.ValviRoPreferences;

public class MonitoringNotifier {

    private Context context;
    private NotificationCompat.Builder builder;
    private NotificationCompat.InboxStyle inboxStyle;
    private String title;

    public MonitoringNotifier(Context c) {
        context = c;

        // Registers the silent, badge-less channel that the builder below posts to; before API 26
        // ChannelBuilder does nothing here.
        new ChannelBuilder()
                .configure(context, context.getString(R.string.monitoring_channel_id),
                        context.getString(R.string.location_monitoring_channel))
                .setSilent()
                .setShowBadge(false)
                .createChannel();

        // The title is read only once, so a later change to notification_title reaches the inbox
        // lines but not this title until a new instance is made.
        SharedPreferences prefs = ValviRoPreferences.getPreferences(context);
        title = prefs.getString("notification_title",
                context.getString(R.string.foreground_service_running, "SENTINEL"));

        // Starts with a decorated custom-view style, which the first updateStyle call replaces
        // with the inbox style.
        builder = new NotificationCompat.Builder(context, context.getString(R.string.monitoring_channel_id))
                .setOngoing(true)
                .setShowWhen(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setSmallIcon(2131230956)
                .setSilent(true)
                .setColorized(true)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setColor(context.getColor(R.color.FOREGROUND_NOTIFICATION_COLOR))
                .setContentTitle(title);
    }

    /**
     * Builds a new inbox style on each call, so lines from an earlier call never linger; the
     * summary is the line count, e.g. three services give 3.
     */
    private void updateStyle(List<String> services) {
        inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(title);
        for (String service : services) {
            inboxStyle.addLine(service);
        }
        inboxStyle.setSummaryText(context.getString(R.string.number_of_services_running, services.size()));
        builder.setStyle(inboxStyle);
    }
    
    /**
     * Returns a new mutable list in a fixed order: location, Bluetooth button, button triggering,
     * battery, network; withService inserts at its front.
     */
    private List<String> activeServices() {
        List<String> activeServices = new LinkedList<>();
        
        SharedPreferences prefs = ValviRoPreferences.getPreferences(context);
        
        // A stored beacon set counts even when it is empty; only a missing key gives null.
        Set<String> beacons = prefs.getStringSet("beacons", null);
        boolean gpsTracking = prefs.getBoolean("gps_tracking", false);
        // the location service is active if beacons are configured or GPS tracking is on
        if (beacons != null || gpsTracking) {
            // The notification_title preference doubles as this line's text, with its own fallback
            // string.
            activeServices.add(prefs.getString("notification_title",
                    context.getString(R.string.location_service_running)));
        }
        
        if (prefs.getBoolean("button_monitoring", false)) {
            activeServices.add(context.getString(R.string.bluetooth_button));
        }

        if (prefs.getBoolean(MultifunctionButtonModule.SHARED_PREF_BUTTON_PRESS_DETECTION_KEY, false)) {
            activeServices.add(context.getString(R.string.button_triggering_detection));
        }
        
        if (prefs.getBoolean("battery_state_monitoring", false)) {
            activeServices.add(context.getString(R.string.battery_state_monitoring));
        }

        if (prefs.getBoolean("network_monitoring", false)) {
            activeServices.add(context.getString(R.string.network_monitoring));
        }
        
        return activeServices;
    }

    /**
     * Get the constructed foreground service notification
     * @return Notification object
     */
    public Notification getNotification() {
        // Reflects the last applied style; without a prior refresh it still carries the
        // constructor's style.
        return builder.build();
    }

    /**
     * Build and show the notification
     */
    public void showNotification() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        
        // NotificationTrimmer also treats ID 4 as one of this app's own. The preferences are read
        // twice: once for this check and again inside refresh.
        if (activeServices().size() == 0) {
            notificationManager.cancel(4);
        } else {
            notificationManager.notify(4, refresh().getNotification());
        }
    }

    public MonitoringNotifier refresh() {
        updateStyle(activeServices());
        return this;
    }

    /**
     * A null service behaves like refresh. Otherwise the extra line goes first, e.g. with GPS
     * tracking and battery monitoring on: service, location line, battery, summary 3. There is no
     * empty check, so the service alone still gives one line.
     */
    public MonitoringNotifier withService(String service) {
        if (service == null) {
            return refresh();
        }
        List<String> services = activeServices();
        services.add(0, service);
        updateStyle(services);
        return this;
    }

}
