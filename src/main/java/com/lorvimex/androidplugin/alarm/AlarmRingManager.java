package com.lorvimex.androidplugin.alarm;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * The one player of the alarm sound, raw/alert (the sound AlarmController names), rung on the
 * alarm stream in a loop. AlarmService plays it when started with sound and stops it in onDestroy.
 */
public class AlarmRingManager {

    private static AlarmRingManager instance;
    private MediaPlayer mediaPlayer;

    private AlarmRingManager() {
    }

    public static synchronized AlarmRingManager getInstance() {
        if (instance == null) {
            instance = new AlarmRingManager();
        }
        return instance;
    }

    /**
     * While it rings, a second call starts no second player.
     */
    public void play(Context context) {
        if (mediaPlayer != null) {
            return;
        }
        int ringId = context.getResources().getIdentifier("alert", "raw", context.getPackageName());
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + ringId));
            // The stream must be chosen before prepare.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Stops and releases the player; the next play makes a new one.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
