/*
 * Wraps Android's AudioManager for one activity so callers can read and change the volume of six
 * streams (music, system, ring, voice call, notification, alarm) and the ringer mode. The
 * constructor fetches the AudioManager from the activity's base context and caches each stream's
 * maximum and current level, and every later method works through that same manager. Each raise,
 * lower or set call writes to the system and then re-reads the stream, so the matching cached
 * current-volume field follows the real level. The music stream also keeps a restore level:
 * muteMusicStreamVolume saves it and unMuteMusicStreamVolume puts it back, so the two work as a
 * pair.
 */
package com.lorvimex.androidplugin.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

public class AudioManagerController {

    protected static final String TAG = "AudioManagerController";

    private Activity activity;

    /**
     * Obtained once in the constructor and shared by every method. The public ...MaxVol fields are
     * read from it only at that time and serve as the upper clamps of the increase...ByValue
     * methods, while the private ...CurVol fields are refreshed after each change.
     */
    private AudioManager         am;
    public  int                  musicMaxVol;
    /**
     * Half of the music maximum by integer division, e.g. 15 gives 7 and 7 gives 3; it is the
     * fallback level when muting from silence or unmuting to silence.
     */
    public  int                  musicHalfVol;
    /**
     * Besides tracking the level, this is the value unMuteMusicStreamVolume restores.
     * muteMusicStreamVolume sets the stream to 0 without re-reading it, so this field keeps the
     * pre-mute level until another music call refreshes it.
     */
    private int                  musicCurVol;
    public  int                  systemMaxVol;
    private int                  systemCurVol;
    public  int                  ringMaxVol;
    private int                  ringCurVol;
    public  int                  voiceCallMaxVol;
    private int                  voiceCallCurVol;
    public  int                  notificationMaxVol;
    private int                  notificaionCurVol;
    public  int                  alarmMaxVol;
    private int                  alarmCurVol;

    /**
     * Initialize necessary objects
     * @param activity
     */

    public AudioManagerController(Activity activity) {

        this.activity    = activity;

        // The field is always null on a fresh instance, so this block runs on every construction
        // and fills the whole cache.
        if (am==null) {
            Context mContext = activity.getBaseContext();
            activity.getApplicationContext();
            am               = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);

            // getStreamMaxVolume gives the top step index for the stream, so valid levels for it
            // run from 0 up to this value.
            musicMaxVol        = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            musicHalfVol       = musicMaxVol/2;
            musicCurVol        = am.getStreamVolume(AudioManager.STREAM_MUSIC);

            systemMaxVol       = am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            systemCurVol       = am.getStreamVolume(AudioManager.STREAM_SYSTEM);

            ringMaxVol         = am.getStreamMaxVolume(AudioManager.STREAM_RING);
            ringCurVol         = am.getStreamVolume(AudioManager.STREAM_RING);

            voiceCallMaxVol    = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            voiceCallCurVol    = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

            notificationMaxVol = am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
            notificaionCurVol  = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

            alarmMaxVol        = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            alarmCurVol        = am.getStreamVolume(AudioManager.STREAM_ALARM);

        }

    }

    public void decreaseAlarmVolume() {
        if (am!=null) {
            // ADJUST_LOWER moves the alarm stream down one step, and flags 0 requests no volume
            // panel or sound. The level is then re-read so alarmCurVol holds what the system
            // applied.
            am.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_LOWER, 0);
            alarmCurVol = am.getStreamVolume(AudioManager.STREAM_ALARM);
        }
    }

    /**
     * Sets the alarm stream to val as an absolute level rather than lowering it by val. Only the
     * low end is clamped, so -3 becomes 0 and 4 stays 4, and the stored level is whatever the
     * system reports afterwards.
     */
    public void decreaseAlarmVolumeByValue(int val) {
        int newVal = 0;
        if (am!=null) {
            if (val<=0) {
                newVal = 0;
            } else {
                newVal = val;
            }
            am.setStreamVolume(AudioManager.STREAM_ALARM, newVal, 0);
            alarmCurVol = am.getStreamVolume(AudioManager.STREAM_ALARM);
        }
    }

    public void decreaseMusicVolume() {
        if (am!=null) {
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
            musicCurVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Same rule as the alarm version, applied to the music stream: val at or below 0 becomes 0,
     * otherwise val is the new absolute level.
     */
    public void decreaseMusicVolumeByValue(int val) {
        int newVal = 0;
        if (am!=null) {
            if (val<=0) {
                newVal = 0;
            } else {
                newVal = val;
            }
            am.setStreamVolume(AudioManager.STREAM_MUSIC, newVal, 0);
            musicCurVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    public void decreaseNotificationVolume() {
        if (am!=null) {
            am.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_LOWER, 0);
            notificaionCurVol = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        }
    }

    public void decreaseNotificationVolumeByValue(int val) {
        int newVal = 0;
        if (am!=null) {
            if (val<=0) {
                newVal = 0;
            } else {
                newVal = val;
            }
            am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, newVal, 0);
            notificaionCurVol = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        }
    }

    public void decreaseRingVolume() {
        if (am!=null) {
            am.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_LOWER, 0);
            ringCurVol = am.getStreamVolume(AudioManager.STREAM_RING);
        }
    }

    public void decreaseRingVolumeByValue(int val) {
        int newVal = 0;
        if (am!=null) {
            if (val<=0) {
                newVal = 0;
            } else {
                newVal = val;
            }
            am.setStreamVolume(AudioManager.STREAM_RING, newVal, 0);
            ringCurVol = am.getStreamVolume(AudioManager.STREAM_RING);
        }
    }

    public void decreaseSystemVolume() {
        if (am!=null) {
            am.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_LOWER, 0);
            systemCurVol = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
        }
    }

    public void decreaseSystemVolumeByValue(int val) {
        int newVal = 0;
        if (am!=null) {
            if (val<=0) {
                newVal = 0;
            } else {
                newVal = val;
            }
            am.setStreamVolume(AudioManager.STREAM_SYSTEM, newVal, 0);
            systemCurVol = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
        }
    }

    public void decreaseVoiceCallVolume() {
        if (am!=null) {
            am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, 0);
            voiceCallCurVol = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        }
    }

    public void decreaseVoiceCallVolumeByValue(int val) {
        int newVal = 0;
        if (am!=null) {
            if (val<=0) {
                newVal = 0;
            } else {
                newVal = val;
            }
            am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, newVal, 0);
            voiceCallCurVol = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        }
    }

    /**
     * Reads the live alarm level instead of returning the cache, and stores it so the cached value
     * is current as well.
     */
    public int getCurrentAlarmVolume() {
        alarmCurVol = am.getStreamVolume(AudioManager.STREAM_ALARM);
        return alarmCurVol;
    }

    /**
     * Refreshing musicCurVol here also replaces any saved pre-mute level. Called after a mute it
     * reads 0, so a following unmute falls back to musicHalfVol.
     */
    public int getCurrentMusicVolume() {
        musicCurVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        return musicCurVol;
    }

    public int getCurrentNotificationVolume() {
        notificaionCurVol = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        return notificaionCurVol;
    }

    public int getCurrentRingVolume() {
        ringCurVol = am.getStreamVolume(AudioManager.STREAM_RING);
        return ringCurVol;
    }

    public int getCurrentSystemVolume() {
        systemCurVol = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
        return systemCurVol;
    }

    public int getCurrentVoiceCallVolume() {
        voiceCallCurVol = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        return voiceCallCurVol;
    }

    /**
     * Returns the current ringer mode, which is one of AudioManager's RINGER_MODE_SILENT,
     * RINGER_MODE_VIBRATE or RINGER_MODE_NORMAL constants.
     */
    public int getRingVibrate() {
        return am.getRingerMode();
    }

    public void increaseAlarmVolume() {
        if (am!=null) {
            // ADJUST_RAISE moves the stream up one step and goes no higher than the stream
            // maximum; the re-read keeps alarmCurVol in step with the system.
            am.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_RAISE, 0);
            alarmCurVol = am.getStreamVolume(AudioManager.STREAM_ALARM);
        }
    }

    /**
     * Clamps only the high end to the cached maximum, then sets that absolute level. With
     * alarmMaxVol 7, a value of 10 becomes 7 and 5 stays 5.
     */
    public void increaseAlarmVolumeByValue(int val) {
        int newVal = 0;
        if (am!=null) {
            if (val>alarmMaxVol) {
                newVal = alarmMaxVol;
            } else {
                newVal = val;
            }
            am.setStreamVolume(AudioManager.STREAM_ALARM, newVal, 0);
            alarmCurVol = am.getStreamVolume(AudioManager.STREAM_ALARM);
        }
    }

    public void increaseMusicVolume() {
        if (am!=null) {
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
            musicCurVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    public void increaseMusicVolumeByValue(int val) {
        int newVal = 0;
        if (am!=null) {
            if (val>musicMaxVol) {
                newVal = musicMaxVol;
            } else {
                newVal = val;
            }
            am.setStreamVolume(AudioManager.STREAM_MUSIC, newVal, 0);
            musicCurVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    public void increaseNotificationVolume() {
        if (am!=null) {
            am.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_RAISE, 0);
            notificaionCurVol = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        }
    }

    public void increaseNotificationVolumeByValue(int val) {
        int newVal = 0;
        if (am!=null) {
            if (val>notificationMaxVol) {
                newVal = notificationMaxVol;
            } else {
                newVal = val;
            }
            am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, newVal, 0);
            notificaionCurVol = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        }
    }

    public void increaseRingVolume() {
        if (am!=null) {
            am.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_RAISE, 0);
            ringCurVol = am.getStreamVolume(AudioManager.STREAM_RING);
        }
    }

    public void increaseRingVolumeByValue(int val) {
        int newVal = 0;
        if (am!=null) {
            // Using >= instead of > gives the same result, since a val equal to the maximum is
            // passed on as the maximum either way.
            if (val>=ringMaxVol) {
                newVal = ringMaxVol;
            } else {
                newVal = val;
            }
            am.setStreamVolume(AudioManager.STREAM_RING, newVal, 0);
            ringCurVol = am.getStreamVolume(AudioManager.STREAM_RING);
        }
    }

    public void increaseSystemVolume() {
        if (am!=null) {
            am.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_RAISE, 0);
            systemCurVol = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
        }
    }

    public void increaseSystemVolumeByValue(int val) {
        int newVal = 0;
        if (am!=null) {
            if (val>=systemMaxVol) {
                newVal = systemMaxVol;
            } else {
                newVal = val;
            }
            am.setStreamVolume(AudioManager.STREAM_SYSTEM, newVal, 0);
            systemCurVol = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
        }
    }

    public void increaseVoiceCallVolume() {
        if (am!=null) {
            am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, 0);
            voiceCallCurVol = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        }
    }

    public void increaseVoiceCallVolumeByValue(int val) {
        int newVal = 0;
        if (am!=null) {
            if (val>=voiceCallMaxVol) {
                newVal = voiceCallMaxVol;
            } else {
                newVal = val;
            }
            am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, newVal, 0);
            voiceCallCurVol = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        }
    }

    /**
     * Picks the level to restore before silencing the stream: the live level if it is above 0 (9
     * stays 9), otherwise musicHalfVol (7 for a maximum of 15). musicCurVol keeps that value after
     * the stream is set to 0.
     */
    public void muteMusicStreamVolume() {
        if (am!=null) {
            if((am.getStreamVolume(AudioManager.STREAM_MUSIC) > 0)) {
                musicCurVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            else {
                musicCurVol = musicHalfVol;
            }
            am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }
    }

    /**
     * Passes newVal to the system without clamping; the cached level comes from the re-read, so it
     * records the level the system set.
     */
    public void setMusicStreamVolume(int newVal) {
        if (am!=null) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, newVal, 0);
            musicCurVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Changes the device-wide ringer mode. No field caches the mode, so getRingVibrate always asks
     * the system.
     */
    public void setRingNormal() {
        if (am!=null) {
            am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
    }

    public void setRingSilent() {
        if (am!=null) {
            am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }

    public void setRingVibrate() {
        if (am!=null) {
            am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        }
    }

    /**
     * Restores the level saved by muteMusicStreamVolume. If the cache reads 0, for example after
     * getCurrentMusicVolume was called while muted, it uses musicHalfVol instead.
     */
    public void unMuteMusicStreamVolume() {
        if (am!=null) {
            if( musicCurVol == 0 ) {
                musicCurVol = musicHalfVol;
            }
            am.setStreamVolume(AudioManager.STREAM_MUSIC, musicCurVol, 0);
        }
    }

}
