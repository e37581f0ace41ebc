/*
 * Exercises the alarm table helper: it lists all rows, reads, deletes and updates rows by request
 * code, and saves a sample alarm due 30 seconds from now. Each method creates the helper on first
 * use, while TimeController is built in the constructor. For every row it reads, it turns the
 * stored start and target strings into epoch milliseconds to get the remaining time and formatted
 * dates, and it builds a one-line description.
 */
package com.lorvimex.androidplugin.test;

import android.app.Activity;

import com.lorvimex.androidplugin.sql.AlarmData;
import com.lorvimex.androidplugin.sql.LocalNotificationDBHelper;
import com.lorvimex.androidplugin.time.TimeController;

import java.util.Calendar;
import java.util.List;

public class SQLTest {

	private Activity activity;
	private TimeController timeController;
	private LocalNotificationDBHelper db;
	private static final String TAG = "MainActivity";
	
	/**
	 * Constructor
	 * @param activity
	 */
	public SQLTest(Activity activity) {
		this.activity = activity;
		// Built up front because every read path needs it to format times, whereas the database
		// helper is only opened on demand.
		timeController = new TimeController(this.activity);
	}
	
	public void CheckSQL()
	{
		// Created lazily; each public method repeats this check, so any of them can be called
		// first.
		if (db == null)
			db = new LocalNotificationDBHelper(this.activity);

		List<AlarmData> alarms = db.getAllAlarms();
	
		for (AlarmData ad : alarms) {
			
			// Long.parseLong throws NumberFormatException if a stored time is not a plain number
			// of milliseconds.
			long remaining = timeController.getTimeRemaining(Long.parseLong(ad.getTargetTime()));
			
			String start = timeController.getFormattedDateFromTimestamp(Long.parseLong(ad.getStartTime()));
			String target = timeController.getFormattedDateFromTimestamp(Long.parseLong(ad.getTargetTime()));
			
			String log = "Id: " + ad.getId() + " ,Name: " + ad.getAlarmName() + " ,RequestCode: " +
					ad.getRequestCode() + " ,IsRepeating: " + ad.getIsRepeating()
					+ " ,Interval: " + ad.getInterval() +  " ,StartTime: " + ad.getStartTime() + " ,TargetTime: " 
					+ ad.getTargetTime() + " ,RemainingTime: " + remaining + " ,TargetDate: " + target + " ,StartDate: " + start;
		}

	}
	
	public void DeleteSQLByRequestCode(String requestCode)
	{
		if (db == null)
			db = new LocalNotificationDBHelper(this.activity);

		List<AlarmData> alarms = db.getAllAlarms();
	
		for (AlarmData ad : alarms) {
			
			// deleteAlarmByRequestCode removes all rows with the code on the first match; later
			// matches from this already-loaded list delete nothing more.
			if (ad.getRequestCode().equals(requestCode))
				db.deleteAlarmByRequestCode(requestCode);
		
		}

	}
	
	public void GetSQLByRequestCode(String requestCode)
	{
		if (db == null)
			db = new LocalNotificationDBHelper(this.activity);

		int count = db.getAlarmsCount();
		
		// An empty table skips the lookup; getAlarmByRequestCode would also return null when
		// nothing matches.
		if (count > 0)
		{
			AlarmData ad = db.getAlarmByRequestCode(requestCode);
			
			if (ad != null)
			{
				long remaining = timeController.getTimeRemaining(Long.parseLong(ad.getTargetTime()));
				
				String start = timeController.getFormattedDateFromTimestamp(Long.parseLong(ad.getStartTime()));
				String target = timeController.getFormattedDateFromTimestamp(Long.parseLong(ad.getTargetTime()));
				
				String log = "Id: " + ad.getId() + " ,Name: " + ad.getAlarmName() + " ,RequestCode: " +
						ad.getRequestCode() + " ,IsRepeating: " + ad.getIsRepeating()
						+ " ,Interval: " + ad.getInterval() +  " ,StartTime: " + ad.getStartTime() + " ,TargetTime: " 
						+ ad.getTargetTime() + " ,RemainingTime: " + remaining + " ,TargetDate: " + target + " ,StartDate: " + start;
			}
			
		}
		
	}
	
	public void GetUpdateSQLByRequestCode(String requestCode)
	{
		if (db == null)
			db = new LocalNotificationDBHelper(this.activity);

		int count = db.getAlarmsCount();
		
		if (count > 0)
		{
			AlarmData ad = db.getAlarmByRequestCode(requestCode);
			
			if (ad != null)
			{
				long remaining = timeController.getTimeRemaining(Long.parseLong(ad.getTargetTime()));
				
				String start = timeController.getFormattedDateFromTimestamp(Long.parseLong(ad.getStartTime()));
				String target = timeController.getFormattedDateFromTimestamp(Long.parseLong(ad.getTargetTime()));
				
				String log = "Id: " + ad.getId() + " ,Name: " + ad.getAlarmName() + " ,RequestCode: " +
						ad.getRequestCode() + " ,IsRepeating: " + ad.getIsRepeating()
						+ " ,Interval: " + ad.getInterval() +  " ,StartTime: " + ad.getStartTime() + " ,TargetTime: " 
						+ ad.getTargetTime() + " ,RemainingTime: " + remaining + " ,TargetDate: " + target + " ,StartDate: " + start;
				
				// Only the name changes; updateAlarm finds the row by the id read back above and
				// rewrites its columns with these values.
				ad.setAlarmName("JustUpdated");
				
				//update data
				db.updateAlarm(ad);
			}
			
		}
		
	}
	
	public void SaveSQL()
	{
		if (db == null)
			db = new LocalNotificationDBHelper(this.activity);
		
		// Three separate currentTimeMillis calls feed start1, start and the calendar, so they can
		// differ by a few milliseconds; start1 is the one stored.
		String start1 = String.valueOf(System.currentTimeMillis());
		
		long start = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
    	cal.setTimeInMillis(System.currentTimeMillis());

		// add 30 seconds
    	cal.add(Calendar.SECOND, 30);
    	
    	// If the calendar reads 1,000,000 ms, adding 30 seconds gives a target of "1030000", and
    	// target - start comes to about 30000.
    	String target1 =  String.valueOf(cal.getTimeInMillis());
		long target = cal.getTimeInMillis(); 
		
		long milliseconds = target - start; 
		
		String startTime = timeController.getFormattedDateFromTimestamp(start);
		String targetTime = timeController.getFormattedDateFromTimestamp(target);
		
		// Uses the six-argument constructor: name, request code "100005", repeating "0", interval
		// "0", start and target. Because addAlarm first deletes rows with the same code, repeated
		// calls keep a single "100005" row.
		AlarmData alarm5 = new AlarmData("alarm_5", "100005", "0",
		"0", start1, target1);
		db.addAlarm(alarm5);		
	}

}// class ends
