package com.lorvimex.androidplugin.test;

import android.app.Activity;
import android.app.FragmentManager;

import com.lorvimex.androidplugin.deviceinfo.DeviceInfoController;

/**
 * This is a wrapper class for easy initialization and test functionality of
 * the DeviceInfoController class.
 */
public class DeviceInfoTest {

	public static final String TAG = "DeviceInfoTest";

	private DeviceInfoController deviceInfoController;
	private Activity activity;

	/**
	 * Constructor
	 * @param activity
	 */
	public DeviceInfoTest(Activity activity) {
		this.activity = activity;
		FragmentManager fragmentManager = this.activity.getFragmentManager();
		deviceInfoController = new DeviceInfoController();
		// Attached as a headless fragment tagged "deviceInfoController". commit is asynchronous,
		// so attachment may happen after the constructor returns.
		fragmentManager.beginTransaction().add(deviceInfoController, "deviceInfoController").commit();
	}

	/**
	 * Example Test for getting Telephony Device ID (currently does nothing)
	 */
	public void getTelephonyDeviceId()
	{
	}

	/**
	 * Example Test for getting Telephony Sim Serial Number
	 */
	public void getTelephonySimSerialNumber()
	{
		// Any value returned is ignored here.
		deviceInfoController.getTelephonySimSerialNumber();
	}

}// class ends
