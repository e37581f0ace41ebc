/*
 * Stores alarms in a local SQLite table with an integer primary key and six text columns, and maps
 * rows to and from AlarmData. addAlarm first deletes any row with the same request code and then
 * inserts, so request codes stay unique as long as rows are added only through it. Reads rely on
 * column positions in the order onCreate defines them. Most methods fetch the database from
 * SQLiteOpenHelper per call; onUpgrade throws away all stored alarms.
 */
package com.lorvimex.androidplugin.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class LocalNotificationDBHelper extends SQLiteOpenHelper {

	private static final String TAG = "LclNtifcationDBHelper";
	
	private static final String DATABASE_NAME = "LocalNotificationAlarm";

	// alarm table name
	private static final String TABLE_LOCALNOTIFICATION = "AUP_LocalNotificationTable";

	// alarm Table Columns names
	private static final String KEY_ID = "id";

	private static final String KEY_NAME = "AUP_LocalNotificationTitle";
	private static final String KEY_REQUESTCODE = "AUP_LocalNotificationRequestCode";
	private static final String KEY_REPEATING = "AUP_LocalNotificationRepeating";
	private static final String KEY_INTERVAL = "AUP_LocalNotificationInterval";
	private static final String KEY_STARTTIME = "AUP_LocalNotificationStartTime";
	private static final String KEY_TARGETTIME = "AUP_LocalNotificationTargetTime";
	/**
	 * In SQLite an INTEGER PRIMARY KEY column aliases the rowid, so an insert without an id gets
	 * one assigned automatically.
	 */
	private static final String INTEGER_PRIMARY_KEY = " INTEGER PRIMARY KEY";
	private static final String TEXT_TYPE = " TEXT";
	private static final String COMMA_SEP = ",";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which drops every stored alarm.
	 */
	private static final int DATABASE_VERSION = 1;

	public LocalNotificationDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	//this is SQL to format request code (for prevention of duplicate id in table)
	public void DuplicateRequestCodeFinder(String requestcode){
		// Scans every row and, for each match, deletes all rows with that code. With codes "117",
		// "117" and "5" and an argument of "117", the first match deletes both "117" rows, the
		// second delete removes nothing, and "5" stays.
		SQLiteDatabase db = this.getWritableDatabase();

		List<AlarmData> alarmList = getAllAlarms();
		
		for (AlarmData ad : alarmList) {
			// check if theres a database containing the same requestcode as parameter
			if (ad.getRequestCode().equals(requestcode)) {
				db.delete(TABLE_LOCALNOTIFICATION, 
						KEY_REQUESTCODE + " = ?",
						new String[] { requestcode });
			}
		}

		db.close();
	}

	// Add new Alarm
	public void addAlarm(AlarmData Alarm){
		//first remove any possible duplicate data prevention 
		String requestcode = Alarm.getRequestCode();
		// Runs before the insert, so afterwards the new row is the only one carrying this request
		// code.
		DuplicateRequestCodeFinder(requestcode);
		
		SQLiteDatabase db = this.getWritableDatabase();

		// Only the six persisted fields are written; the remaining AlarmData fields are dropped.
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, Alarm.getAlarmName()); // alarm name
		values.put(KEY_REQUESTCODE, requestcode); // request code
		values.put(KEY_REPEATING, Alarm.getIsRepeating()); //isRepeating
		values.put(KEY_INTERVAL, Alarm.getInterval()); //interval
		values.put(KEY_STARTTIME, Alarm.getStartTime()); //starttime
		values.put(KEY_TARGETTIME, Alarm.getTargetTime()); //targettime


		// Inserting Row
		db.insert(TABLE_LOCALNOTIFICATION, null, values);
		
		db.close(); // Closing database connection
	}

	// Deleting single alarm
	public void deleteAlarm(AlarmData Alarm) {
		String requestcode = Alarm.getRequestCode();
		
		SQLiteDatabase db = this.getWritableDatabase(); 
		
		// Matches by id, not by request code, so the object must carry the id read back from the
		// table, as getAlarm, getAlarmByRequestCode and getAllAlarms provide.
		db.delete(TABLE_LOCALNOTIFICATION, KEY_ID + " = ?",
				new String[] { String.valueOf(Alarm.getId()) });
		db.close();
	}

	// Delete alarm by requestcode
	public void deleteAlarmByRequestCode(String requestcode) {

		SQLiteDatabase db = this.getWritableDatabase();

		// Removes every row with this code; when none match it does nothing.
		db.delete(TABLE_LOCALNOTIFICATION, KEY_REQUESTCODE + " = ?",
				new String[] { requestcode });
		db.close();
	}



	// Deleting Table
	public void deleteTable(SQLiteDatabase db) {
		// Works on the database the caller passes in and neither closes it nor recreates the
		// table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCALNOTIFICATION);
	}

	// Getting single alarm
	public AlarmData getAlarm(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		// The projection order matches the seven-argument AlarmData constructor, so index 3 is the
		// repeating flag and index 4 the interval.
		Cursor cursor = db.query(TABLE_LOCALNOTIFICATION, new String[] { KEY_ID,
				KEY_NAME, KEY_REQUESTCODE, KEY_REPEATING,  KEY_INTERVAL, KEY_STARTTIME, KEY_TARGETTIME}, KEY_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		// Returns null when no row has this id, as getAlarmByRequestCode does.
		AlarmData Alarm = null;
		if (cursor != null && cursor.moveToFirst())
			Alarm = new AlarmData(Integer.parseInt(cursor.getString(0)),
				cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
				cursor.getString(5), cursor.getString(6));
		cursor.close();

		return Alarm;
	}

	// get Alarm object by request code
	public AlarmData getAlarmByRequestCode(String requestcode) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_LOCALNOTIFICATION, new String[] { KEY_ID,
				KEY_NAME, KEY_REQUESTCODE, KEY_REPEATING,  KEY_INTERVAL, KEY_STARTTIME, KEY_TARGETTIME}, KEY_REQUESTCODE + "=?",
				new String[] { requestcode }, null, null, null, null);

		AlarmData Alarm = null;
		// Only the first row is used, so if several rows share the code, whichever the query
		// returns first wins.
		if (cursor != null && cursor.getCount() > 0) // DO this to tackle null
		// exception causing force
		// closes
		{
			cursor.moveToFirst();

			Alarm = new AlarmData(
					Integer.parseInt(cursor.getString(0)),
					cursor.getString(1),
					cursor.getString(2), 
					cursor.getString(3),
					cursor.getString(4),
					cursor.getString(5),
					cursor.getString(6));
		}
		cursor.close();

		return Alarm;

	}

	// Getting alarms Count
	public int getAlarmsCount() {
		// Counts by fetching every row and reading the cursor's row count.
		String countQuery = "SELECT  * FROM " + TABLE_LOCALNOTIFICATION;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();

		// return count
		return count;
	}

	// Getting All alarms
	public List<AlarmData> getAllAlarms() {
		List<AlarmData> Alarmlist = new ArrayList<AlarmData>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_LOCALNOTIFICATION;

		// SELECT * returns columns in table order, so indices 0 to 6 depend on the order in
		// onCreate; reordering the columns there shifts every field here.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				AlarmData Alarm = new AlarmData();
				Alarm.setId(Integer.parseInt(cursor.getString(0)));
				Alarm.setAlarmName(cursor.getString(1));
				Alarm.setRequestCode(cursor.getString(2));
				Alarm.setIsRepeating(cursor.getString(3));
				Alarm.setInterval(cursor.getString(4));
				Alarm.setStartTime(cursor.getString(5));
				Alarm.setTargetTime(cursor.getString(6));				
				// Adding Alarm to list
				Alarmlist.add(Alarm);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// return Alarm list
		return Alarmlist;
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) { 
		// Every column except the id is TEXT, which is why times, flags and the interval travel as
		// strings.
		String CREATE_LOCALNOTIFICATION_TABLE = "CREATE TABLE " + TABLE_LOCALNOTIFICATION + "("

				+ KEY_ID + INTEGER_PRIMARY_KEY + COMMA_SEP

				+ KEY_NAME + TEXT_TYPE + COMMA_SEP

				+ KEY_REQUESTCODE + TEXT_TYPE + COMMA_SEP

				+ KEY_REPEATING + TEXT_TYPE + COMMA_SEP

				+ KEY_INTERVAL + TEXT_TYPE + COMMA_SEP

				+ KEY_STARTTIME + TEXT_TYPE + COMMA_SEP

				+ KEY_TARGETTIME + TEXT_TYPE + ")"; 

		db.execSQL(CREATE_LOCALNOTIFICATION_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// All rows are lost on a version change; the table is rebuilt empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCALNOTIFICATION);
		onCreate(db);
	}

	// Updating single alarm
	public int updateAlarm(AlarmData Alarm) {
		
		// Rewrites all six columns, request code included, of the row whose id matches, and
		// returns how many rows changed (0 when the id is absent). Duplicate removal is skipped
		// here, so an update can leave two rows with the same request code.
		String requestcode = Alarm.getRequestCode();
		
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues(); 
		values.put(KEY_NAME, Alarm.getAlarmName());
		values.put(KEY_REQUESTCODE, requestcode);
		values.put(KEY_REPEATING, Alarm.getIsRepeating());
		values.put(KEY_INTERVAL, Alarm.getInterval());
		values.put(KEY_STARTTIME, Alarm.getStartTime());
		values.put(KEY_TARGETTIME, Alarm.getTargetTime());

		// updating row
		return db.update(TABLE_LOCALNOTIFICATION, values, KEY_ID + " = ?",
				new String[] { String.valueOf(Alarm.getId()) });
	}

}
