/*
 * Robolectric tests for the device-info plug-in, which reads ids from the secure settings and the
 * telephony service of UnityPlayer.currentActivity. Each test fakes the device through shadows
 * first, then sets the current activity, constructs the plug-in and calls init. The first test
 * grants READ_PHONE_STATE and checks the id, unique-id, SIM, phone-number and advertising-id
 * getters against values derived here from the same inputs. The second test leaves out the grant
 * to show that init asks for the permission and that the device id then comes back empty.
 */
package com.lorvimex.androidplugin.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoPluginTest {

	@Test
	public void readsIdsSimPhoneAndAdvertisingId() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		String androidId = "9774d56d682e549c", deviceId = "358240051111110", serial = "89014103211118510720";
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setDeviceId(deviceId);
		phone.setSimSerialNumber(serial);
		phone.setLine1Number("+15555550100");
		phone.setSimState(TelephonyManager.SIM_STATE_READY);

		UnityPlayer.currentActivity = activity;
		new DeviceInfoPlugin();
		DeviceInfoPlugin.SetDebug(0);
		DeviceInfoPlugin.init();
		// Idling after init lets work that init posted to the main looper finish before the
		// getters run.
		shadowOf(Looper.getMainLooper()).idle();
		// The advertising id is delivered through the callback rather than returned, so a blocking
		// queue hands it to the test thread.
		final BlockingQueue<String> advertising = new LinkedBlockingQueue<String>();
		DeviceInfoPlugin.setDeviceInfoCallbackListener(new IDeviceInfoCallback() {
			public void GetAdvertisingIdComplete(String advertisingId) { advertising.add(advertisingId); }
			public void GetAdvertisingIdFail(String error) { advertising.add("fail " + error); }
		});

		// The expected hashed id is the MD5 of the android id's bytes as 32 upper-case hex digits.
		// %032X keeps leading zeros that the BigInteger value alone would drop.
		byte[] md5 = MessageDigest.getInstance("MD5").digest(androidId.getBytes());
		String md5Hex = String.format("%032X", new BigInteger(1, md5));
		// Mode 0 returns the raw id, and modes 1 and 2 both return the MD5 hex form.
		assertEquals(androidId, DeviceInfoPlugin.getAndroidId(0));
		assertEquals(md5Hex, DeviceInfoPlugin.getAndroidId(1));
		assertEquals(md5Hex, DeviceInfoPlugin.getAndroidId(2));
		// The expected UUID takes the android id's hash as its high half. Its low half puts the
		// device id's hash in the upper 32 bits and the SIM serial's hash in the lower 32 bits.
		// The 0xFFFFFFFFL mask keeps a negative serial hash from sign-extending over the upper
		// bits.
		assertEquals(new UUID(androidId.hashCode(), ((long) deviceId.hashCode() << 32) | (serial.hashCode() & 0xFFFFFFFFL)).toString(),
				DeviceInfoPlugin.generateUniqueId());
		assertTrue(DeviceInfoPlugin.checkSim());
		assertEquals("+15555550100", DeviceInfoPlugin.getPhoneNumber());

		DeviceInfoPlugin.getAdvertisingId();
		// The wait lasts up to ten seconds. Parsing and re-printing the value checks that it is a
		// well-formed UUID, which a fail message would not be.
		String id = advertising.poll(10, TimeUnit.SECONDS);
		assertEquals(id, UUID.fromString(id).toString());

		// checkSim follows the current SIM state, so changing the shadow's state flips the result.
		phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertFalse(DeviceInfoPlugin.checkSim());
	}

	@Test
	public void asksForThePhoneStateAndReadsNoIdWithoutItRightAfterInit() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
		UnityPlayer.currentActivity = activity;
		new DeviceInfoPlugin();
		DeviceInfoPlugin.SetDebug(0);
		DeviceInfoPlugin.init();
		// Without the permission, the device id read right after init is the empty string even
		// though one is faked.
		assertEquals("", DeviceInfoPlugin.getTelephonyDeviceId());
		assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}
}
