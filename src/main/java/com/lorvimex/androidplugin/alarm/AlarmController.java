/*
 * Schedules notification alarms through AlarmManager and keeps the ids it has scheduled in a
 * stored list so they can be reloaded and cancelled later. init, run from onActivityCreated, must
 * come before any other call, since it fills activity, context, alarmManager and saveController.
 * Each set method builds a notification, packs it with the sound and vibrate flags into a
 * broadcast intent for AlarmManagerBroadcastReceiver, and uses notificationId as the PendingIntent
 * request code and as the stored id. Cancelling rebuilds that same PendingIntent to match it, then
 * drops the id from both the list and storage.
 */
package com.lorvimex.androidplugin.alarm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.lorvimex.androidplugin.utils.CalendarUtil;
import com.lorvimex.androidplugin.utils.SaveController;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("NewApi")
public class AlarmController extends Fragment 
{
	private IAlarmCallback iAlarmCallback;
	private Activity 		activity;
	private Context			context;
	private AlarmManager	alarmManager;
	private SaveController 	saveController;
	private AudioManager 	audioManager;
	/**
	 * Only passed on in the "alarmNotificationDebug" extra of each alarm intent.
	 */
	private boolean isDebug = false;
	// Number shown on the notification, increased for each new notification
	private int numMessagesTwo = 0;
	
	private static final String alarmSharedPref= "alarmSharedPref";
	private static final String alarmRequestCode= "alarmRequestCode";
	
	/**
	 * Ids as decimal strings, each at most once. Call loadAlarms before scheduling: every save
	 * writes this in-memory list over the stored one.
	 */
	private ArrayList<String> requestCodeCollection = new ArrayList<String>();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		init();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

    }
    
	
	public void init()
    {
    	activity		= this.getActivity();
    	context			= activity.getApplicationContext();
    	alarmManager 	= (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    	saveController 	= new SaveController(context);
    	// Only audioManager survives a repeated init; the other fields are fetched again.
    	if(audioManager == null)
    	{
    		audioManager 	= (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    	}
    }
	
	@Override
	public void onResume() 
	{
	    super.onResume();
	}

	@Override
	public void onPause()
	{
	    super.onPause();
	}

	public void setAlarmCallBackListener(IAlarmCallback alarmCallback)
	{
		this.iAlarmCallback = alarmCallback;
	}
	
	public void loadAlarms()
	{
		// clear the array list first
		requestCodeCollection.clear();
		if(saveController != null)
		{
			 ArrayList<String> loadList = saveController.loadArrayString(alarmSharedPref,alarmRequestCode);
			 if(loadList != null)
			 {
				 // On success the callback gets the list's toString, for example ids 5 and 12 give
				 // "[5, 12]", or "" for an empty list; a null load or a missing saveController
				 // reports a failure instead.
				 requestCodeCollection = loadList;
				 if(iAlarmCallback != null)
					{
						if(requestCodeCollection.size() > 0)
							iAlarmCallback.AlarmLoadComplete(requestCodeCollection.toString());
						else
							iAlarmCallback.AlarmLoadComplete("");
					}
			 }
			 else
			 {
				 if(iAlarmCallback != null)
				 {
					 iAlarmCallback.AlarmLoadFail();
				 }
			 }
		}
		else
		{
			if(iAlarmCallback != null)
			{
				iAlarmCallback.AlarmLoadFail();
			}
		}
	}
	
	/**
	 * Every set method passes false for vibrate and sound here, so the alarm's sound and vibration
	 * come from the intent extras handed to AlarmService instead.
	 */
	public Notification createSimpleNotification(int notificationId, String title, String msg,String ticker,boolean vibrate,boolean sound)
	{
		// Create a builder for the notification
		NotificationCompat.Builder builder = new NotificationCompat.Builder(activity);
		            
		// Set the texts
		builder.setContentTitle(title);
		builder.setContentText(msg);
		builder.setTicker(ticker);
		      
		Resources res = context.getResources();
		
		// getIdentifier returns 0 when the resource is missing, which then goes into the icon or
		// sound URI as is.
		int IconResId = res.getIdentifier("ic_launcher", "drawable",activity.getPackageName());
		int ringId = res.getIdentifier("alert", "raw",activity.getPackageName());
		
		builder.setSmallIcon(IconResId);
		numMessagesTwo++;
		builder.setNumber(numMessagesTwo);
		builder.setAutoCancel(false);
		// Ongoing and not auto-cancelled, so the notification stays until cancelled by id, as
		// cancelAlarm and removeAllSaveAlarm do.
		builder.setOngoing(true);
		if(vibrate)
		{
			// Values alternate between wait and vibrate, 1000 ms each.
			long[] pattern = {1000,1000,1000,1000,1000};
			builder.setVibrate(pattern);
		}
		builder.setLights(Color.RED, 3000, 3000);
		
		if(sound)
		{
			builder.setSound(Uri.parse("android.resource://" + activity.getPackageName()+ "/" + ringId));
		}
		
        // Tapping the notification relaunches this activity's own class with isOpenByNotification
        // set to 1.
        android.content.Intent i = new android.content.Intent(activity, activity.getClass());
        // add extra data to this restart intent
        i.putExtra("isOpenByNotification", 1);
        i.setAction("com.lorvimex.androidplugin.MainActivity");
        i.setFlags(android.content.Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // notificationId as request code gives each id its own content intent; FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing one.
        builder.setContentIntent(PendingIntent.getActivity(activity, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT));
		
		return builder.build();
	}
	
	public void playAlarm()
	{
		// The extra 1 asks the service for sound; stopAlarm stops the same service.
		Intent alarmIntent = new Intent(context, AlarmService.class);
		alarmIntent.putExtra("alarmHasSound",1);
	    context.startService(alarmIntent);
	}
	
	public void SetDebug(boolean hasDebug)
	{
		 isDebug = hasDebug;
	}
	
	public void removeAllSaveAlarm()
	{
		NotificationManager nMgr = (NotificationManager) (context
	                .getSystemService(Context.NOTIFICATION_SERVICE));
		if(requestCodeCollection != null)
		{
			for(String requestCode: requestCodeCollection)
			{
				Intent intent = new Intent(context,AlarmManagerBroadcastReceiver.class);
				// PendingIntent matching ignores extras, so the same receiver class and request
				// code find the alarm a set method created. A stored entry that is not a number
				// makes parseInt throw.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context,Integer.parseInt(requestCode),intent, 0);  
				alarmManager.cancel(pendingIntent);
				nMgr.cancel(Integer.parseInt(requestCode));
			}
		}
		
		requestCodeCollection.clear();
		// Persists the now empty list so a later loadAlarms returns nothing.
		saveController.saveArrayString(alarmSharedPref,alarmRequestCode,requestCodeCollection);
	}
	
	/**
	 * Linear scan comparing the id's decimal string with each stored entry.
	 */
	public boolean searchRequestCode(int requestCode) // true , return is present
	{
		boolean isPresent = false;
		String requestCodeString = String.valueOf(requestCode);
		if(requestCodeCollection != null)
		{
			for(String rq: requestCodeCollection)
			{
				if(requestCodeString.equals(rq))
				{
					isPresent = true;
					break;
				}
			}
		}
		return isPresent;
	}
	
	public void cancelAlarm(int requestCode)
	{
		Intent intent 				= new Intent(context, AlarmManagerBroadcastReceiver.class);
		// Flags 0 still match the existing PendingIntent for this request code, since matching
		// ignores extras.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0);  
		alarmManager.cancel(pendingIntent);

		NotificationManager nMgr = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
		nMgr.cancel(requestCode);
		
		// Also saves the list, even when the id was not stored.
		searchAndRemoveRequestCode(requestCode);
	}
	
	public void searchAndRemoveRequestCode(int requestCode)
	{
		String requestCodeToString = String.valueOf(requestCode);
		if(requestCodeCollection != null)
		{
			int collectionSize = requestCodeCollection.size();
			for(int indx = 0; indx < collectionSize; indx++)
			{
				if(requestCodeToString.equals(requestCodeCollection.get(indx)))
				{
					// Only the first match is removed; the break also stops the loop before the
					// shifted indices and the stale size matter.
					requestCodeCollection.remove(indx);
					break;
				}
			}
		}
		saveController.saveArrayString(alarmSharedPref,alarmRequestCode,requestCodeCollection);
	}
	
	private void SearchAndSaveRequestCode(int requestCode)
	{
		// Scheduling an id already present adds no second entry and skips the save.
		if(!searchRequestCode(requestCode))
		{
			requestCodeCollection.add(String.valueOf(requestCode));
			saveController.saveArrayString(alarmSharedPref,alarmRequestCode,requestCodeCollection);
		}
	}
	
	public void setAlarm(int notificationId, int hour, int min, int sec, int amOrPm,String title, String msg,String ticker,boolean vibrate,boolean sound)
	{
		Notification notification = createSimpleNotification(notificationId, title, msg,ticker,false,false);
		Intent intent = new Intent(context,AlarmManagerBroadcastReceiver.class);
		intent.putExtra("onetime", Boolean.TRUE);
		intent.putExtra("alarmNotificationId", notificationId);
		intent.putExtra("alarmNotification", notification);
		intent.putExtra("alarmNotificationDebug",isDebug);
		intent.putExtra("alarmHasVibrate",vibrate?1:0);
		intent.putExtra("alarmHasSound",sound?1:0);
		
		// Reusing an id with FLAG_UPDATE_CURRENT gives the same PendingIntent with new extras, and
		// AlarmManager replaces any alarm already set for it, so one alarm exists per id.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,notificationId,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Calendar begintime = CalendarUtil.getCalendarAlarm(hour,min,sec,amOrPm);
		// RTC_WAKEUP takes wall-clock time and wakes the device; set lets the system defer
		// delivery, and the alarm fires once.
		alarmManager.set(AlarmManager.RTC_WAKEUP, begintime.getTimeInMillis(),pendingIntent);
		
		SearchAndSaveRequestCode(notificationId);
	}
	
	public void setExactAlarm(int notificationId, int hour, int min, int sec, int amOrPm,String title, String msg,String ticker,boolean vibrate,boolean sound)
	{
		Notification notification = createSimpleNotification(notificationId, title, msg,ticker,false,false);
		Intent intent = new Intent(context,AlarmManagerBroadcastReceiver.class);
		intent.putExtra("onetime", Boolean.TRUE);
		intent.putExtra("alarmNotificationId", notificationId);
		intent.putExtra("alarmNotification", notification);
		intent.putExtra("alarmNotificationDebug",isDebug);
		intent.putExtra("alarmHasVibrate",vibrate?1:0);
		intent.putExtra("alarmHasSound",sound?1:0);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,notificationId,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Calendar begintime = CalendarUtil.getCalendarAlarm(hour,min,sec,amOrPm);

		// SDK >= KITKAT
		alarmManager.setExact(AlarmManager.RTC_WAKEUP, begintime.getTimeInMillis(), pendingIntent);
		
		SearchAndSaveRequestCode(notificationId);
	}
	
	public void setInExactPerDayRepeatingAlarm(int notificationId, int hour, int min, int sec, int amOrPm,String title, String msg,String ticker,boolean vibrate,boolean sound)
	{
		Notification notification = createSimpleNotification(notificationId,title,msg,ticker,false,false);
		Intent intent = new Intent(context,AlarmManagerBroadcastReceiver.class);
		intent.putExtra("onetime", Boolean.FALSE);
		intent.putExtra("alarmNotificationId", notificationId);
		intent.putExtra("alarmNotification", notification);
		intent.putExtra("alarmNotificationDebug",isDebug);
		intent.putExtra("alarmHasVibrate",vibrate?1:0);
		intent.putExtra("alarmHasSound",sound?1:0);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,notificationId,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Calendar begintime = CalendarUtil.getCalendarAlarm(hour,min,sec,amOrPm);
		// Repeats about every 86,400,000 ms; inexact repeating lets the system batch deliveries.
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, begintime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
		
		SearchAndSaveRequestCode(notificationId);
	}
	
	public void setRepeatingAlarm(int notificationId, int hour, int min, int sec, int amOrPm, long repeatReq,String title, String msg,String ticker,boolean vibrate,boolean sound)
	{
		Notification notification = createSimpleNotification(notificationId,title,msg,ticker,false,false);
		Intent intent = new Intent(context,AlarmManagerBroadcastReceiver.class);
		intent.putExtra("onetime", Boolean.FALSE);
		intent.putExtra("alarmNotificationId", notificationId);
		intent.putExtra("alarmNotification", notification);
		intent.putExtra("alarmNotificationDebug",isDebug);
		intent.putExtra("alarmHasVibrate",vibrate?1:0);
		intent.putExtra("alarmHasSound",sound?1:0);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,notificationId,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Calendar begintime = CalendarUtil.getCalendarAlarm(hour,min,sec,amOrPm);
		// repeatReq is the interval in milliseconds between deliveries.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, begintime.getTimeInMillis(), repeatReq, pendingIntent);
		
		SearchAndSaveRequestCode(notificationId);
	}
	
	public void setInExactRepeatingAlarm(int notificationId, int hour, int min, int sec, int amOrPm, long repeatReq,String title, String msg,String ticker,boolean vibrate,boolean sound)
	{
		Notification notification = createSimpleNotification(notificationId,title,msg,ticker,false,false);
		Intent intent 				= new Intent(context,AlarmManagerBroadcastReceiver.class);
		intent.putExtra("onetime", Boolean.FALSE);
		intent.putExtra("alarmNotificationId", notificationId);
		intent.putExtra("alarmNotification", notification);
		intent.putExtra("alarmNotificationDebug",isDebug);
		intent.putExtra("alarmHasVibrate",vibrate?1:0);
		intent.putExtra("alarmHasSound",sound?1:0);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,notificationId,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Calendar begintime = CalendarUtil.getCalendarAlarm(hour,min,sec,amOrPm);
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, begintime.getTimeInMillis(), repeatReq, pendingIntent);
		
		SearchAndSaveRequestCode(notificationId);
	}
	
	/**
	 * For example, with begintime 1,800,000 ms ahead of now and elapsedRealtime 5,000,000, the
	 * first trigger is 6,800,000 ms since boot; a begintime already past gives a trigger before
	 * now, and AlarmManager delivers that at once.
	 */
	public void setInExactRepeatingAlarmElapseRealTimeWakeUp(int notificationId, int hour, int min, int sec, int amOrPm, long repeatReq,String title, String msg,String ticker,boolean vibrate,boolean sound)
	{
		Notification notification = createSimpleNotification(notificationId,title,msg,ticker,false,false);
		Intent intent 				= new Intent(context,AlarmManagerBroadcastReceiver.class);
		intent.putExtra("onetime", Boolean.FALSE);
		intent.putExtra("alarmNotificationId", notificationId);
		intent.putExtra("alarmNotification", notification);
		intent.putExtra("alarmNotificationDebug",isDebug);
		intent.putExtra("alarmHasVibrate",vibrate?1:0);
		intent.putExtra("alarmHasSound",sound?1:0);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,notificationId,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Calendar begintime = CalendarUtil.getCalendarAlarm(hour,min,sec,amOrPm);
		// ELAPSED_REALTIME counts from boot, so the trigger is the elapsed time now plus the wait
		// until begintime.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + begintime.getTimeInMillis() - System.currentTimeMillis(), repeatReq, pendingIntent);
		
		SearchAndSaveRequestCode(notificationId);
	}
	
	// single time setup in number of day (+1,+2,+3,+4-...)
	public void setlarmAfterDay(int notificationId, int afterDay, int hour, int min, int sec, int amOrPm,String title, String msg,String ticker,boolean vibrate,boolean sound)
	{
		Notification notification = createSimpleNotification(notificationId,title,msg,ticker,false,false);
		Intent intent = new Intent(context,AlarmManagerBroadcastReceiver.class);
		intent.putExtra("onetime", Boolean.TRUE);
		intent.putExtra("alarmNotificationId", notificationId);
		intent.putExtra("alarmNotification", notification);
		intent.putExtra("alarmNotificationDebug",isDebug);
		intent.putExtra("alarmHasVibrate",vibrate?1:0);
		intent.putExtra("alarmHasSound",sound?1:0);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,notificationId,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// The returned value goes to setExact as an RTC time, so it is read as epoch milliseconds.
		long timeAfterDayInDayFormat = CalendarUtil.getMilliSecondsAfterDay(afterDay,hour, min,sec,amOrPm);
		alarmManager.setExact(AlarmManager.RTC_WAKEUP,timeAfterDayInDayFormat,pendingIntent);
		SearchAndSaveRequestCode(notificationId);
	}
	
	public void stopAlarm()
	{
		Intent alarmIntent = new Intent(context, AlarmService.class);
		context.stopService(alarmIntent);
	}
}
