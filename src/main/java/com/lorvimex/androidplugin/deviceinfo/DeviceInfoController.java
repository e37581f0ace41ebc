/*
 * Reads device identifiers for the plugin layer: SIM state, telephony device id and SIM serial,
 * phone number, the Android ID raw or as MD5 hex, a UUID built from these, and the advertising id.
 * It is a headless fragment, so getActivity() supplies the context each call needs. Telephony
 * getters load the cached TelephonyManager through GetTelephonyService, then run checkPermision,
 * which requests READ_PHONE_STATE when missing and makes the getter return false or an empty
 * string. The advertising id is looked up on a separate thread and delivered only through the
 * registered IDeviceInfoCallback.
 */
package com.lorvimex.androidplugin.deviceinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import com.lorvimex.androidplugin.utils.PermissionController;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

@SuppressLint("NewApi")
public class DeviceInfoController extends Fragment {
	public static final String TAG = "DeviceInfoController";
	private static final int REQUEST_PHONE_INFO = 9;
	private static String[] PERMISSIONS_READ_PHONE_INFO = { android.Manifest.permission.READ_PHONE_STATE };

	private IDeviceInfoCallback ideviceInfoCallback;

	/**
	 * Loaded once, on the first call that finds the permission granted, and reused after that; it
	 * stays null until then.
	 */
	private TelephonyManager tm = null;

	private void GetTelephonyService() {
		if (checkPermision()) {
			if (tm == null) {

				tm = (TelephonyManager) getActivity().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			}
		}
	}

	/**
	 * Returns false only when the runtime check applies and the permission is not granted. In that
	 * case it also requests the permission.
	 */
	private boolean checkPermision() {
		boolean flag = true;
		if (PermissionController.isMNC()) {
			int permissionCheck = getActivity().checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

				// The request is asynchronous; this call still returns false, and the answer
				// arrives later in onRequestPermissionsResult.
				getActivity().requestPermissions(PERMISSIONS_READ_PHONE_INFO, REQUEST_PHONE_INFO);
				flag = false;
			}
		}

		return flag;
	}

	/**
	 * Extract Advertising ID from a Google ID. This should be called from a background thread.
	 * The result is reported through the callback listener.
	 */
	private void extracAdvertisingId() {

		if (checkPermision()) {

			AdvertisingIdClient.Info adInfo = null;
			
			Activity activity = null;
			try {
				// getActivity() returns null once the fragment is detached; a null activity is
				// still passed to the lookup below, and a NullPointerException there is reported
				// with the plain message.
				activity = getActivity();
			} catch (NullPointerException e) {
				if(ideviceInfoCallback!=null){
					ideviceInfoCallback.GetAdvertisingIdFail("NullPointerException activity is null");
				}
				e.printStackTrace();
			}

			try {
				// This is a blocking lookup, which is why it runs on AdvertisingIdLooperThread.
				// Each failure type is reported through the callback with its exception name as
				// the message, and adInfo stays null.
				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);

			} catch (IllegalStateException e) {
				if(ideviceInfoCallback!=null){
					ideviceInfoCallback.GetAdvertisingIdFail("IllegalStateException");
				}
				e.printStackTrace();

			} catch (GooglePlayServicesRepairableException e) {
				if(ideviceInfoCallback!=null){
					ideviceInfoCallback.GetAdvertisingIdFail("GooglePlayServicesRepairableException");
				}
				e.printStackTrace();
			} catch (IOException e) {
				if(ideviceInfoCallback!=null){
					ideviceInfoCallback.GetAdvertisingIdFail("IOException");
				}
				e.printStackTrace();
			} catch (GooglePlayServicesNotAvailableException e) {
				if(ideviceInfoCallback!=null){
					ideviceInfoCallback.GetAdvertisingIdFail("GooglePlayServicesNotAvailableException");
				}
				e.printStackTrace();
			} catch (NullPointerException e) {
				if(ideviceInfoCallback!=null){
					ideviceInfoCallback.GetAdvertisingIdFail("NullPointerException");
				}
				e.printStackTrace();
			}

			// Runs only when the lookup above answered; each failure there is reported once.
			if (adInfo != null) {
				try {
					String advertId = adInfo.getId();
					if(ideviceInfoCallback!=null){
						ideviceInfoCallback.GetAdvertisingIdComplete(advertId);
					}
				} catch (NullPointerException e) {
					if(ideviceInfoCallback!=null){
						ideviceInfoCallback.GetAdvertisingIdFail("NullPointerException");
					}
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Returns true for every SIM state except SIM_STATE_ABSENT, including unknown or locked
	 * states, and false when the permission is missing.
	 */
	public boolean checkSim() {
		GetTelephonyService();

		if (checkPermision()) {
			if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	public String generateUniqueId() {
		String uniqueID = "";
		GetTelephonyService();

		if (checkPermision()) {
			String tmDevice, tmSerial, androidId;
			// Concatenating with "" turns a null result into the text "null", so the hashCode
			// calls below still work when the device id or serial is unavailable.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();

			androidId = "" + getAndroidId(0);

			// The high 64 bits are androidId's hash, sign-extended. The low 64 bits are the device
			// hash shifted left 32, OR'd with the serial hash read unsigned. For example, hashes 1
			// and 2 give a low word of 0x0000000100000002.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xFFFFFFFFL));
			uniqueID = deviceUuid.toString();
		}

		// Empty when the permission is missing.
		return uniqueID;
	}

	/**
	 *  Begins the process of extracting Advertising ID from google play service. This method will call the callback when complete:
	 *  GetAdvertisingIdComplete on success, GetAdvertisingIdFail on failure.
	 * 
	 * */
	public void getAdvertisingId() {
		// The permission check runs here on the caller's thread, and again on the worker thread
		// inside extracAdvertisingId.
		if (checkPermision()) {
			AdvertisingIdLooperThread advertisingIdLooperThread = new AdvertisingIdLooperThread();
			advertisingIdLooperThread.start();
		}
	}

	/**
	 * @param type
	 *            0 - plain, 1 - MD5 hex, 2 - MD5 zero-padded hex
	 * @return String
	 */
	public String getAndroidId(int type) {
		String strId = Secure.getString(getActivity().getContentResolver(), Secure.ANDROID_ID);

		switch (type) {
		case 0:
			break;
		case 1:
			try {
				final MessageDigest md = MessageDigest.getInstance("MD5");
				// getBytes() uses the platform default charset; an MD5 digest is always 16 bytes,
				// giving 32 hex characters.
				md.update(strId.getBytes());
				final byte[] byteData = md.digest();

				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < byteData.length; i++) {
					// Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
					// so each byte yields two digits; byte 0x0A gives 266, then "10a", then "0a".
					sb.append(Integer.toString((byteData[i] & 0xFF) + 0x100, 16).substring(1));
				}
				strId = sb.toString().toUpperCase();
			} catch (NoSuchAlgorithmException e) {
				strId = "";
			}

			break;
		case 2:
			try {
				final MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(strId.getBytes());
				final byte[] byteData = md.digest();

				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < byteData.length; i++) {
					// Pads single digits by hand, so for byte 0x0A "a" becomes "0a"; the output
					// matches case 1 for the same input.
					String hex = Integer.toHexString(0xFF & byteData[i]);
					if (hex.length() == 1)
						sb.append('0');
					sb.append(hex);
				}

				strId = sb.toString().toUpperCase();
			} catch (NoSuchAlgorithmException e) {
				strId = "";
			}

			break;

		// Any type other than 0, 1 or 2 returns an empty string.
		default:
			strId = "";
			break;
		}

		return strId;

	}

	/**
	 * Return the current device's phone number
	 * @return String
	 */
	public String getPhoneNumber() {
		GetTelephonyService();
		if (checkPermision()) {

			return tm.getLine1Number();
		} else {
			return "";
		}
	}

	/**
	 * Same value as getAndroidId(0), but gated by the READ_PHONE_STATE check and read through the
	 * application context.
	 */
	public String getSecureAndroidId() {
		if (checkPermision()) {
			return Secure.getString(getActivity().getApplicationContext().getContentResolver(), Secure.ANDROID_ID);
		} else {
			return "";
		}

	}

	public String getTelephonyDeviceId() {
		GetTelephonyService();

		if (checkPermision()) {
			return "" + tm.getDeviceId();
		} else {
			return "";
		}
	}

	public String getTelephonySimSerialNumber() {
		GetTelephonyService();

		if (checkPermision()) {
			return "" + tm.getSimSerialNumber();
		} else {
			return "";
		}
	}

	/**
	 * Called from onActivityCreated, so the TelephonyManager is loaded as soon as the fragment has
	 * an activity, or the permission is requested if it is missing.
	 */
	public void init() {
		GetTelephonyService();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 *  
	 *  Called with the result of the phone state permission request.
	 * 
	 * */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only REQUEST_PHONE_INFO is handled here, and a grant triggers no action; the next getter
		// loads the TelephonyManager through GetTelephonyService.
		if (requestCode == REQUEST_PHONE_INFO) {

			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			} else {

			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void setDeviceInfoCallbackListener(IDeviceInfoCallback ideviceInfoCallback){
		this.ideviceInfoCallback = ideviceInfoCallback; 
	}
	
	void showToastMessage(String message) {
	}

	class AdvertisingIdLooperThread extends Thread {
		@Override
		public void run() {
			// Gives this worker thread a Looper for the lookup, and quits it once
			// extracAdvertisingId returns.
			Looper.prepare();
			extracAdvertisingId();
			Looper.myLooper().quit();
		}
	}

}
