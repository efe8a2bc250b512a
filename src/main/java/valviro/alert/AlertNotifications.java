/*
 * Builds the three alarm notifications, each marked public, maximum priority and alarm category.
 * Each builder first creates its channel through ChannelBuilder, then sets a content intent that
 * opens MainActivity. The warning and rescue-team notifications are ongoing and use silent
 * channels. The time-elapsed one uses a channel with sound and vibration and can be dismissed.
 * Before Android O, where channels don't exist, the builders set red lights, and for time-elapsed
 * also sound and vibration, on the notification itself.
 */
package valviro.alert;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.f24.ensplus.MainActivity;
import com.f24.ensplus.valviro.CancelAlert;
import com.f24.ensplus.valviro.ValviRoEventTaskService;
import com.facebook.react.HeadlessJsTaskService;

import de.btdalarm.mobile.R;

import java.util.List;

import app.notification.ChannelBuilder;
import app.notification.RingerController;

public final class AlertNotifications
{
    /**
     * warnings must be non-null. Each entry becomes one inbox line, and the summary shows their
     * count; for example, three warnings pass "3" to the summary string.
     */
    public static Notification buildWarningNotification(final Context context, final List<String> warnings, final boolean showPause)
    {
        new ChannelBuilder()
                .configure(context, context.getString(R.string.personal_protection_warning_channel_id), context.getString(R.string.personal_protection_warning_channel))
                .setSilent()
                .createChannel();

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(context.getString(R.string.lone_worker_warning));

        for (String warning : warnings)
        {
            inboxStyle.addLine(warning);
        }

        inboxStyle.setSummaryText(context.getString(R.string.personal_protection_warnings, Integer.toString(warnings.size())));

        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, context.getString(R.string.personal_protection_warning_channel_id))
                .setShowWhen(false)
                .setOngoing(true)
                .setContentTitle(context.getString(R.string.lone_worker_warning))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSmallIcon(R.drawable.ic_notification)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setStyle(inboxStyle);

        Intent fullScreenIntent = new Intent(context, MainActivity.class);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent for an equal
        // intent. The three MainActivity intents differ by action (none, "rescue_team",
        // "time_elapsed"), so each keeps its own PendingIntent despite the shared request code 0.
        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, 0, fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        mNotifyBuilder.setContentIntent(fullScreenPendingIntent);


        // Before Android O, lights are set per notification; from O on, the channel owns such
        // settings, so the call is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) mNotifyBuilder.setLights(Color.RED, 1000, 1000);

        Intent cancelIntent = new Intent(context, CancelAlert.class);
        // Tapping Pause sends a broadcast to the CancelAlert receiver instead of opening an
        // activity; the action is attached only when showPause is true.
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, 0, cancelIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Action pauseBroadcast = new NotificationCompat.Action(R.drawable.outline_pause_circle, context.getString(R.string.pause), cancelPendingIntent);
        if (showPause)
        {
            mNotifyBuilder.addAction(pauseBroadcast);
        }

        return mNotifyBuilder.build();
    }

    public static Notification buildRescueTeamNotification(Context context)
    {
        new ChannelBuilder()
                .configure(context, context.getString(R.string.personal_protection_channel_id), context.getString(R.string.personal_protection_channel))
                .setSilent()
                .createChannel();

        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, context.getString(R.string.personal_protection_channel_id))
                .setShowWhen(true)
                .setOngoing(true)
                .setContentTitle(context.getString(R.string.rescue_team_warning_title))
                .setContentText(context.getString(R.string.rescue_team_warning_content))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSmallIcon(R.drawable.ic_notification)
                .setCategory(NotificationCompat.CATEGORY_ALARM);


        // One bundle feeds both intents. The launch intent receives its extras before
        // "lone_worker_event" is added, and the service intent receives them after.
        Bundle bundle = new Bundle();
        bundle.putString("type", "rescue_team");

        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.setAction("rescue_team");
        launchIntent.putExtras(bundle);
        PendingIntent pendingLaunchIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        mNotifyBuilder.setContentIntent(pendingLaunchIntent);

        Intent myServiceIntent = new Intent(context, ValviRoEventTaskService.class);
        bundle.putString("lone_worker_event", "rescue_team");
        myServiceIntent.putExtras(bundle);
        // Building this notification also starts the event task service with a "rescue_team" event
        // and takes a wake lock at once, so every build repeats that side effect.
        context.startService(myServiceIntent);
        HeadlessJsTaskService.acquireWakeLockNow(context);


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) mNotifyBuilder.setLights(Color.RED, 1000, 1000);

        return mNotifyBuilder.build();
    }

    public static Notification buildTimeElapsedNotification(Context context)
    {
        // The same sound string configures the channel and, through RingerController, the
        // notification itself on releases before O.
        final String ringtoneUri = context.getString(R.string.time_elapsed_warning_sound);

        new ChannelBuilder()
                .configure(context, context.getString(R.string.time_elapsed_channel_id), context.getString(R.string.time_elapsed_channel))
                .setSound(ringtoneUri)
                .enableVibration()
                .createChannel();

        // setOngoing is not called here, unlike the other two builders, so the user can swipe this
        // one away.
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, context.getString(R.string.time_elapsed_channel_id))
                .setShowWhen(true)
                .setContentTitle(context.getString(R.string.lone_worker_warning))
                .setContentText(context.getString(R.string.time_elapsed_warning))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSmallIcon(R.drawable.ic_notification)
                .setCategory(NotificationCompat.CATEGORY_ALARM);

        // On these releases the vibration pattern means wait 1000 ms, vibrate 1000 ms, pause 1000
        // ms.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            mNotifyBuilder.setVibrate(new long[]{1000, 1000, 1000});
            mNotifyBuilder.setSound(RingerController.rawSoundUri(context, ringtoneUri));
        }

        Intent intent = new Intent(context, MainActivity.class);

        intent.setAction("time_elapsed");

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        mNotifyBuilder.setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) mNotifyBuilder.setLights(Color.RED, 1000, 1000);

        return mNotifyBuilder.build();
    }
}
