/*
 * Runs when one of AlarmController's alarm broadcasts fires. It holds a partial wake lock while it
 * posts the notification carried in the intent under its id, then starts AlarmService with the
 * sound and vibrate flags the alarm was set with, and releases the lock at the end.
 */
package com.lorvimex.androidplugin.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver 
{

    @Override
    public void onReceive(Context context, Intent intent) 
    {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running, screen aside, until the release at the end of
        // this method.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
        //Acquire the lock
        wl.acquire();
 
        Bundle extras = intent.getExtras();
        // manually check why the alarm is being fired
        Boolean isOneTime = Boolean.FALSE;
        if(extras != null)
        	isOneTime = extras.getBoolean("onetime", Boolean.FALSE);
        Notification notification = intent.getParcelableExtra("alarmNotification");
        int notificationId = intent.getIntExtra("alarmNotificationId",0);
        int hasSound = intent.getIntExtra("alarmHasSound",0);
        int hasVibrate = intent.getIntExtra("alarmHasVibrate",0);
        
        if(isOneTime)
        {
        	
        }
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null)
        {
        	// A missing id reads as 0 and skips posting, so an alarm set with id 0 shows nothing
        	// but still starts the service.
        	if((notification != null) && (notificationId != 0))
        	{
        		notificationManager.notify(notificationId,notification);
        	}
        }
        
        // Flags are forwarded as 0 or 1, 0 when the extra is absent.
        Intent alarmIntent = new Intent(context, AlarmService.class);
        alarmIntent.putExtra("alarmHasSound",hasSound);
        alarmIntent.putExtra("alarmHasVibrate",hasVibrate);
	    context.startService(alarmIntent);
 
        //Release the lock
        wl.release();
    }

}
