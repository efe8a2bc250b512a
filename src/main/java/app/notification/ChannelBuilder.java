package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import de.btdalarm.mobile.R;

/**
 * Fluent wrapper around NotificationChannel. Every setter does nothing below Android O or before
 * configure has run, so chains need no version checks of their own.
 */
public class ChannelBuilder {

    private NotificationChannel channel;
    private Context context;

    /**
     * builds and registers the default channel
     * @param context the context from which the NotificationManager can be accessed
     */
    public static void createDefaultChannel(Context context) {
        new ChannelBuilder()
                .configure(context, context.getString(R.string.default_channel_id),
                        context.getString(R.string.default_channel))
                .setSilent()
                .enableVibration()
                .createChannel();
    }

    /**
     * Assigns a new NotificationChannel with the given parameters.
     * @param context the context from which the NotificationManager can be accessed
     * @param id the unique ID for this channel
     * @param name the channel name visible to the user
     * @return the builder for chaining
     */
    public ChannelBuilder configure(Context context, String id, String name) {
        // The context is stored even below O, where no channel is built. configure must run before
        // createChannel and setSound, which both read this context.
        this.context = context;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // High importance lets the channel's notifications pop up and make sound unless the
            // channel is silenced. Public lockscreen visibility shows their full content on the
            // lock screen.
            channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        }
        return this;
    }

    /**
     * let the created channel take effect on the OS.
     */
    public void createChannel() {
        // Call this last. Changes made to the channel object after this call are not registered by
        // it.
        if (channel == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        NotificationManager notificationManager =
                context.getSystemService(NotificationManager.class);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * delete a notification channel.
     * @param context the context from which the NotificationManager can be accessed
     * @param channelID the channel ID to delete
     */
    public void deleteChannel(Context context, String channelID) {
        // Uses the context passed in rather than the configured one, so it works on a builder that
        // was never configured.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager notificationManager =
                context.getSystemService(NotificationManager.class);

        if (notificationManager != null) {
            notificationManager.deleteNotificationChannel(channelID);
        }
    }

    /**
     * sets whether the channel can show a badge. Has no effect on the notification itself.
     * @param showBadge whether or not to show a badge
     * @return the builder for chaining
     */
    public ChannelBuilder setShowBadge(boolean showBadge) {
        if (channel != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel.setShowBadge(showBadge);
        }
        return this;
    }

    /**
     * set the sound of the notifications of this channel.
     * @param rawName a name refering to a file in the res/raw directory, e.g. alarm_sound.mp3
     *                => you would pass "alarm_sound" here, without the extension.
     * @return the builder for chaining
     */
    public ChannelBuilder setSound(String rawName) {
        if (channel == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return this;

        // configure must have run first, because the URI is built from its context.
        Uri sound = RingerController.rawSoundUri(context, rawName);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        channel.setSound(sound, audioAttributes);

        return this;
    }

    /**
     * Sets this channels notifications to be silent.
     * @return the builder for chaining
     */
    public ChannelBuilder setSilent() {
        if (channel == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return this;

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        // A null sound URI, even with notification audio attributes, gives a channel that plays no
        // sound.
        channel.setSound(null, audioAttributes);

        return this;
    }

    /**
     * enable vibration for this channel
     * @return the builder for chaining
     */
    public ChannelBuilder enableVibration() {
        if (channel != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel.enableVibration(true);
        }
        return this;
    }
}
