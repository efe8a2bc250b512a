/*
 * Foreground service that loops a bundled alarm tone and blinks the camera torch in a fixed
 * rhythm. onCreate goes foreground, lifts ringer mute and do-not-disturb through RingerController,
 * and prepares a looping MediaPlayer. An intent without an action takes transient audio focus and
 * starts the tone. The "start_flash_action" and "stop_flash_action" actions restart or end a
 * Handler loop that walks flashPattern one step per second. onDestroy restores ringer and
 * do-not-disturb, releases the player, gives up focus and ends the flash loop.
 */
package com.f24.ensplus.valviro;

import android.app.Notification;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import de.btdalarm.mobile.R;

import java.io.IOException;

import valviro.alert.AlertNotifications;

import app.notification.RingerController;

public class RescueTeamService extends Service {

    private static final String tag = RescueTeamService.class.getSimpleName();

    private AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    private Runnable flashRunnable;
    private Handler handler;
    private int patternIndex;
    private String flashCameraId;
    /**
     * One entry per one-second step, 21 steps in all: true switches the torch on and false
     * switches it off, so runs of true keep it lit across several seconds.
     */
    private static final boolean[] flashPattern = {true, false, true, false, true, false, true, true, false, true, true, false, true, true, false, true, false, true, false, true, false};

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Notification notification = AlertNotifications.buildRescueTeamNotification(this);
        // Goes foreground under id 9999 before any audio or camera setup, so the notification is
        // posted even if preparing the player fails.
        startForeground(9999, notification);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();

        // Builds an android.resource URI for the raw alarm tone, which setDataSource resolves
        // through this context.
        Uri alarmUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                getPackageName() + "/" + R.raw.alarm_tone);

        try {
            // The ringer and do-not-disturb adjustments happen before the player is prepared;
            // onDestroy undoes both through restoreRinger and restoreDnd.
            if(RingerController.isRingOnMuteSet(this)) {
                RingerController.unmuteRinger(this, null);
            }
            if(RingerController.isDndOverridden(this)) {
                RingerController.overrideDnd(this, null);
            }
            mediaPlayer.setDataSource(this, alarmUri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            // Looping keeps the tone going until onDestroy stops it; the notification stream sets
            // which volume applies.
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
        } catch (IllegalArgumentException |
                SecurityException |
                IllegalStateException |
                IOException ex) {
            Log.e(tag, "Could not prepare media player");
            // On any setup failure the player is released and nulled; every later use checks for
            // null, so the service still runs and flashes without sound.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        RingerController.restoreRinger(this);
        RingerController.restoreDnd(this);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        // Gives up the focus requested with a null listener in onStartCommand.
        audioManager.abandonAudioFocus(null);
        // Switches the torch off and drops the pending step, so the loop does not keep re-posting
        // itself after the service is gone.
        stopPatternLoop();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A call with no action starts the tone; START_REDELIVER_INTENT asks the system to
        // redeliver the last intent if the process is killed.
        if (intent == null || intent.getAction() == null) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_NOTIFICATION, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
            return Service.START_REDELIVER_INTENT;
        }

        if (intent.getAction().equals("stop_flash_action")) {
            stopPatternLoop();
        }
        if (intent.getAction().equals("start_flash_action")) {
            // Stopping first drops any running chain, so repeated start actions never leave two
            // runnables toggling the torch at once.
            stopPatternLoop();
            startPatternLoop();
        }

        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Returns the id of the first camera whose FLASH_INFO_AVAILABLE is true, or null when no
     * camera has one or the camera list cannot be read.
     */
    private String findFlashCameraId(){
        CameraManager cameraManager = getSystemService(CameraManager.class);

        try {
            String[] ids = cameraManager.getCameraIdList();
            for (String id : ids) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);

                if (flashAvailable != null && flashAvailable) {
                    return id;
                }
            }
        } catch (CameraAccessException e) {
        }

        return null;
    }

    private void startFlash(){
        CameraManager cameraManager = getSystemService(CameraManager.class);
        try {

            // The id is looked up on every on-step and kept in flashCameraId so stopFlash knows
            // which torch to switch off.
            flashCameraId = findFlashCameraId();
            if (flashCameraId == null){
                return;
            }

            cameraManager.setTorchMode(flashCameraId, true);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Log.e(tag,
                    "Cannot start flash, phone does not have a camera with camera id: " +
                            flashCameraId + ", or camera does not have a flash unit!");
        }
    }

    private void stopFlash(){
        CameraManager cameraManager = getSystemService(CameraManager.class);
        try {
            // A null id means the torch is not on, so consecutive off-steps return here without
            // touching the camera.
            if (flashCameraId == null){
                return;
            }

            cameraManager.setTorchMode(flashCameraId, false);
            // The id is cleared only after the torch was switched off without an exception.
            flashCameraId = null;

        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Log.e(tag,
                    "Cannot stop flash, phone does not have a camera with camera id: " +
                            flashCameraId + ", or camera does not have a flash unit!");
        }
    }

    public void startPatternLoop(){
        // Restarts the pattern from its first step; the Handler is bound to the calling thread's
        // Looper, and the first step runs at once.
        patternIndex = 0;

        handler = new Handler();
        flashRunnable = new Runnable() {
            @Override
            public void run() {

                boolean toggle = flashPattern[patternIndex];
                if (toggle){
                    startFlash();
                } else {
                    stopFlash();
                }

                // Wraps after the last index, so the 21-step pattern repeats every 21 seconds:
                // index 20 is followed by index 0.
                if (patternIndex == flashPattern.length - 1){
                    patternIndex = 0;
                }else {
                    patternIndex++;
                }

                handler.postDelayed(flashRunnable, 1000);
            }

        };

        flashRunnable.run();
    }

    public void stopPatternLoop() {
        stopFlash();

        if (handler != null) {
            // Removing every callback with a null token also drops the next scheduled
            // flashRunnable, which ends the loop.
            handler.removeCallbacksAndMessages(null);
        }

        handler = null;
    }
}
