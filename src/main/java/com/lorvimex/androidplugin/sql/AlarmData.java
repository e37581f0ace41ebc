/*
 * Holds one alarm's settings as a plain bean that the table helper turns into rows and back. Apart
 * from the numeric id, every value is kept as a String: times, flags and the interval are text,
 * and SQLTest parses the two times with Long.parseLong as epoch milliseconds. Only id and the six
 * persisted values (name, request code, repeating flag, interval, start and target time) have
 * setters and are read back from the table.
 */
package com.lorvimex.androidplugin.sql;

public class AlarmData { 

	// private variables
	private int id; 
	private String alarmName;
	private String requestCode;
	private String startTime;
	private String targetTime;
	/**
	 * Kept as text; SQLTest's sample alarm stores "0" here and in interval.
	 */
	private String isRepeating;
	private String interval;
	/**
	 * message, tickerMessage, enableVibrate, enableSound and isDebug can only be set through the
	 * eleven-argument constructor, and the table helper neither stores nor restores them.
	 */
	private String message;
	private String tickerMessage;
	private String enableVibrate;
	private String enableSound;
	private String isDebug;

	/**
	 * Used by getAllAlarms, which fills the object through the setters one column at a time.
	 */
	public AlarmData()
	{	

	}

	/**
	 * id keeps its default of 0 here. Note that startTime and targetTime come before isRepeating
	 * and interval, unlike in the two shorter constructors.
	 */
	public AlarmData(String alarmName, String requestCode, String startTime,
			String targetTime, String isRepeating, String interval,
			String message, String tickerMessage, String enableVibrate,
			String enableSound, String isDebug) {
		this.alarmName = alarmName;
		this.requestCode = requestCode;
		this.startTime = startTime;
		this.targetTime = targetTime;
		this.isRepeating = isRepeating;
		this.interval = interval;
		this.message = message;
		this.tickerMessage = tickerMessage;
		this.enableVibrate = enableVibrate;
		this.enableSound = enableSound;
		this.isDebug = isDebug;
	}

	/**
	 * Parameter order (id, name, request code, repeating, interval, start, target) matches the
	 * column order the helper queries, so its cursor indices 0 to 6 can be passed straight
	 * through.
	 */
	public AlarmData(int id, String alarmName, String requestCode,
			String isRepeating, String interval, String startTime,
			String targetTime) {
		super();
		this.id = id;
		this.alarmName = alarmName;
		this.requestCode = requestCode;
		this.isRepeating = isRepeating;
		this.interval = interval;
		this.startTime = startTime;
		this.targetTime = targetTime;
	}

	/**
	 * For new alarms that are not yet stored: id stays 0 until a row is read back.
	 */
	public AlarmData(String alarmName, String requestCode, String isRepeating,
			String interval, String startTime, String targetTime) {
		super();
		this.alarmName = alarmName;
		this.requestCode = requestCode;
		this.isRepeating = isRepeating;
		this.interval = interval;
		this.startTime = startTime;
		this.targetTime = targetTime;
	}

	public String getAlarmName() {
		return alarmName;
	}

	public String getEnableSound() {
		return enableSound;
	}

	public String getEnableVibrate() {
		return enableVibrate;
	}

	public int getId() {
		return id;
	}

	public String getInterval() {
		return interval;
	}

	public String getIsDebug() {
		return isDebug;
	}

	public String getIsRepeating() {
		return isRepeating;
	}

	public String getMessage() {
		return message;
	}

	public String getRequestCode() {
		return requestCode;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getTargetTime() {
		return targetTime;
	}

	public String getTickerMessage() {
		return tickerMessage;
	}

	public void setAlarmName(String alarmName) {
		this.alarmName = alarmName;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setInterval(String interval) {
		this.interval = interval;
	}

	public void setIsRepeating(String isRepeating) {
		this.isRepeating = isRepeating;
	}

	public void setRequestCode(String requestCode) {
		this.requestCode = requestCode;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	} 

	public void setTargetTime(String targetTime) {
		this.targetTime = targetTime;
	}

}// class ends
