/*
 * Reads two int extras from each start Intent and turns on vibration, the ring from
 * AlarmRingManager, or both. Only the value 1 enables either, so a missing extra, which reads as
 * 0, leaves it off. Binding is not supported, since onBind returns null.
 */
package com.lorvimex.androidplugin.alarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Vibrator;

/**
 * Runs vibration and/or the ring while started. onDestroy stops both, whichever start turned them
 * on.
 */
public class AlarmService extends Service {

    private Vibrator vibrator;
    private int hasSound;
    private int hasVibrate;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (vibrator != null){
            vibrator.cancel();
        }
        AlarmRingManager.getInstance().stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        hasSound = intent.getIntExtra("alarmHasSound", 0);
        hasVibrate = intent.getIntExtra("alarmHasVibrate", 0);

        if (hasVibrate == 1) {
            if (vibrator == null) {
                vibrator = (Vibrator) getApplicationContext()
                        .getSystemService(Context.VIBRATOR_SERVICE);
            }
            // Alternating off and on times in milliseconds, starting with a 0 ms wait; repeat
            // index 0 loops the 2800 ms cycle until onDestroy cancels it.
            long[] pattern = {0, 500, 500, 600, 400, 200, 400, 200};
            vibrator.vibrate(pattern, 0);
        }

        if (hasSound == 1) {
            AlarmRingManager.getInstance().play(this);
        }

        // After its process is killed, the system does not recreate the service for this start.
        return START_NOT_STICKY;
    }
}
