/*
 * Exposes DeviceInfoController to a Unity script as static methods that run the fragment's work on
 * the activity's UI thread. Value getters wrap the controller call in a FutureTask, post it with
 * runOnUiThread and block the caller in get() until it has run, returning false or an empty string
 * if it fails. init must run before other calls because it creates the fragment, and the
 * constructor must run before init because it stores the activity every method uses. While isDebug
 * is set, each call first posts a toast.
 */
package com.lorvimex.androidplugin.deviceinfo;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class DeviceInfoPlugin {

	private static Activity activity;
	private static DeviceInfoController deviceInfoController;

	/**
	 * Starts true; SetDebug(0) clears it, and any other value sets it and shows a toast.
	 */
	private static boolean isDebug = true;

	public DeviceInfoPlugin() {
		activity = UnityPlayer.currentActivity;
	}

	public static void SetDebug(final int val) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (val == 0) {

					isDebug = false;
				} else {
					isDebug = true;
					Toast.makeText(activity, "[DeviceInfoPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * Checks whether the current device has a Sim.
	 * @return boolean
	 */
	public static boolean checkSim() {

		// Posted before the FutureTask, so when the caller is off the UI thread the toast runs
		// first in the same queue.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "[DeviceInfoPlugin] checking Sim if present...", Toast.LENGTH_SHORT).show();
				}
			}
		});

		FutureTask<Boolean> checkSimFT = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return deviceInfoController.checkSim();
			}
		});

		// runOnUiThread runs the task at once when called on the UI thread and posts it otherwise,
		// so get() below either returns immediately or waits for the UI thread to run it.
		activity.runOnUiThread(checkSimFT);

		boolean checkSim = false;

		try {
			// An exception from the controller surfaces as ExecutionException and an interrupted
			// wait as InterruptedException; both leave the default false.
			checkSim = checkSimFT.get();
		} catch (InterruptedException e) {

			e.printStackTrace();
		} catch (ExecutionException e) {

			e.printStackTrace();
		}

		return checkSim;
	}

	/**
	 * Generates a unique Id by combining the hash codes of device Id, Sim serial number and
	 * android id.
	 * @return String
	 */
	public static String generateUniqueId() {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "[DeviceInfoPlugin] generating Unique Id...", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Runs the controller's UUID build on the UI thread; the result is empty when the
		// permission is missing.
		FutureTask<String> generateUniqueIdFT = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return deviceInfoController.generateUniqueId();
			}
		});

		activity.runOnUiThread(generateUniqueIdFT);

		String generateUniqueId = "";

		try {
			generateUniqueId = generateUniqueIdFT.get();
		} catch (InterruptedException e) {

			e.printStackTrace();
		} catch (ExecutionException e) {

			e.printStackTrace();
		}

		// Empty on failure, the same as the missing-permission result.
		return generateUniqueId;
	}

	/**
	 * Gets the advertising Id from google play service. The id is extracted on another thread and the result is reported through the callback listener.
	 * 
	 */
	public static void getAdvertisingId() {
		// Returns at once without a value; the id arrives later through the IDeviceInfoCallback
		// set with setDeviceInfoCallbackListener, called from a worker thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				deviceInfoController.getAdvertisingId();
				if (isDebug) {
					Toast.makeText(activity, "[DeviceInfoPlugin] getting Advertising Id...", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * type selects the form in DeviceInfoController.getAndroidId: 0 gives the raw id, 1 or 2 an
	 * uppercase MD5 hex string, and anything else an empty string.
	 */
	public static String getAndroidId(final int type) {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "[DeviceInfoPlugin] getting Android id.. type" + type, Toast.LENGTH_SHORT).show();
				}
			}
		});

		FutureTask<String> androidIdFT = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {
				return deviceInfoController.getAndroidId(type);
			}
		});

		activity.runOnUiThread(androidIdFT);

		String androidId = "";

		try {
			androidId = androidIdFT.get();
		} catch (InterruptedException e) {

			e.printStackTrace();
		} catch (ExecutionException e) {

			e.printStackTrace();
		}

		return androidId;
	}

	/**
	 * Returns the phone number string for line 1, for example, the MSISDN for a GSM phone. Returns "" if the permission is missing. 
	 * @return String
	 * 
	 */
	public static String getPhoneNumber() {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "[DeviceInfoPlugin] getting Phone Number...", Toast.LENGTH_SHORT).show();
				}
			}
		});

		FutureTask<String> phoneNumberFT = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {
				// tm.getLine1Number() may be null, and it is passed through unchanged here; the id
				// getters prefix "" instead.
				return deviceInfoController.getPhoneNumber();
			}
		});

		activity.runOnUiThread(phoneNumberFT);

		String phoneNumber = "";

		try {
			phoneNumber = phoneNumberFT.get();
		} catch (InterruptedException e) {

			e.printStackTrace();
		} catch (ExecutionException e) {

			e.printStackTrace();
		}

		return phoneNumber;
	}

	/**
	 * Same pattern as getAndroidId(0), but goes through the controller's permission check, so the
	 * result is empty while READ_PHONE_STATE is missing.
	 */
	public static String getSecureAndroidId() {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "[DeviceInfoPlugin] getting Secure Android id...", Toast.LENGTH_SHORT).show();
				}
			}
		});

		FutureTask<String> getSecureAndroidIdFT = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {
				return deviceInfoController.getSecureAndroidId();
			}
		});

		activity.runOnUiThread(getSecureAndroidIdFT);

		String getSecureAndroidId = "";

		try {
			getSecureAndroidId = getSecureAndroidIdFT.get();
		} catch (InterruptedException e) {

			e.printStackTrace();
		} catch (ExecutionException e) {

			e.printStackTrace();
		}

		return getSecureAndroidId;
	}

	/**
	 * Returns the device id with "" prefixed, so an unavailable id comes back as the text "null"
	 * rather than null.
	 */
	public static String getTelephonyDeviceId() {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "[DeviceInfoPlugin] getting Telephony Device id...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		FutureTask<String> getTelephonyFT = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {
				return deviceInfoController.getTelephonyDeviceId();
			}
		});

		activity.runOnUiThread(getTelephonyFT);

		String getTelephony = "";

		try {
			getTelephony = getTelephonyFT.get();
		} catch (InterruptedException e) {

			e.printStackTrace();
		} catch (ExecutionException e) {

			e.printStackTrace();
		}

		return getTelephony;
	}

	/**
	 * Returns the serial number of the SIM, if applicable. Returns "" if the permission is missing. 
	 * @return String
	 */
	public static String getTelephonySimSerialNumber() {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(activity, "[DeviceInfoPlugin] getting Telephony Sim Serial Number...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		FutureTask<String> getTelephonySimSerialNumberFT = new FutureTask<String>(new Callable<String>() {

			@Override
			public String call() throws Exception {
				// The controller prefixes "", so a missing serial comes back as "null".
				return deviceInfoController.getTelephonySimSerialNumber();
			}
		});

		activity.runOnUiThread(getTelephonySimSerialNumberFT);

		String getTelephonySimSerialNumber = "";

		try {
			getTelephonySimSerialNumber = getTelephonySimSerialNumberFT.get();
		} catch (InterruptedException e) {

			e.printStackTrace();
		} catch (ExecutionException e) {

			e.printStackTrace();
		}

		return getTelephonySimSerialNumber;
	}

	/**
	 * Creates the device info fragment and attaches it to the activity.
	 */
	public static void init() {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Each call adds a new fragment and replaces the static reference used by every
				// other method.
				deviceInfoController = new DeviceInfoController();
				activity.getFragmentManager().beginTransaction().add(deviceInfoController, "deviceInfoController").commit();
				// Runs the commit at once, so the fragment is attached before later posted calls
				// use it.
				activity.getFragmentManager().executePendingTransactions();

				if (isDebug) {
					Toast.makeText(activity, "[deviceInfoController] init", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Sets the callback interface.
	 */
	public static void setDeviceInfoCallbackListener(final IDeviceInfoCallback ideviceInfoCallback) {
		// Posted like the other calls, so it takes effect only after any earlier posted init has
		// created the controller.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				deviceInfoController.setDeviceInfoCallbackListener(ideviceInfoCallback);
				if (isDebug) {
					Toast.makeText(activity, "[DeviceInfoPlugin] setDeviceInfoCallbackListener", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
