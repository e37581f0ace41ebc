/*
 * Robolectric tests for the demo MainActivity and the harness classes that drive its controllers.
 * The first test starts the activity and checks that its controller fragments are added, along
 * with the options menu, speech-result logging and URL sharing. It also checks that stopping the
 * activity releases the microphone recorder. The second test fakes a SIM serial, the phone-state
 * permission and handlers for the text-to-speech install and check intents before creating the
 * activity. It then drives the alarm, device-info and speech-recognition harness wrappers against
 * those fakes.
 */
package com.lorvimex.androidplugin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.lorvimex.androidplugin.R;
import com.lorvimex.androidplugin.alarm.AlarmController;
import com.lorvimex.androidplugin.audiorecorder.MicRecorder;
import com.lorvimex.androidplugin.test.AlarmTest;
import com.lorvimex.androidplugin.test.DeviceInfoTest;
import com.lorvimex.androidplugin.test.SpeechRecognitionTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithItsControllersMenuSharingAndReleasesTheRecorderOnStop() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// Idling lets the fragment transactions posted during setup commit, so isAdded reads true.
		shadowOf(Looper.getMainLooper()).idle();

		// These are the tags the activity registers its controller fragments under. Each tag
		// doubles as the assertion message.
		for (String tag : new String[] { "cameraController", "imageController", "textToSpeechController",
				"contactController", "customCameraController", "deviceInfoController", "internetChecker",
				"flashlight", "vibratorController", "speechController", "notificationController" }) {
			assertTrue(tag, activity.getFragmentManager().findFragmentByTag(tag).isAdded());
		}
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.action_settings));
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));

		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
				new ArrayList<String>(Arrays.asList("a", "b", "c")));
		activity.onResults(results);
		// The log line prefixes the first result with [1] and each later one with [n]: under the
		// speech recognition tag.
		assertEquals("onResults: [1]a[2]: b[3]: c",
				ShadowLog.getLogsForTag("[speech recognition]").get(0).msg);

		activity.shareURL("Look", "a site", "http://example.com");
		// shareURL starts a chooser that wraps a send intent, and the first argument becomes that
		// intent's subject.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Look", share.getStringExtra(Intent.EXTRA_SUBJECT));

		// State is saved before pause and stop, in lifecycle order. The recorder is started
		// afterwards, so stopping has a live recorder to release.
		controller.saveInstanceState(new Bundle());
		MicRecorder recorder = ReflectionHelpers.getField(activity, "audioRecorder");
		recorder.startAudioRecord();
		assertNotNull(ReflectionHelpers.getField(recorder, "myRecorder"));
		controller.pause().stop();
		// Stopping the activity releases the recorder and clears its myRecorder field.
		assertNull(ReflectionHelpers.getField(recorder, "myRecorder"));
	}

	@Test
	public void harnessWrappersDriveTheirControllers() {
		Application app = RuntimeEnvironment.getApplication();
		// These fakes are set before the activity is created, so the controllers it builds see
		// them.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("8901");
		// A resolvable handler for the TTS install and check intents lets the text-to-speech
		// controller start its voice-data check.
		ResolveInfo installer = new ResolveInfo();
		installer.activityInfo = new ActivityInfo();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA), installer);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), installer);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		AlarmTest alarmTest = new AlarmTest(activity);
		DeviceInfoTest deviceInfoTest = new DeviceInfoTest(activity);
		SpeechRecognitionTest speechRecognitionTest = new SpeechRecognitionTest(activity);
		shadowOf(Looper.getMainLooper()).idle();

		alarmTest.setAlarm();
		AlarmController alarmController = ReflectionHelpers.getField(alarmTest, "alarmController");
		// setAlarm registers request code 117 with a repeat interval of 120000 ms. cancelAlarm
		// removes both the code and the scheduled alarm.
		assertTrue(alarmController.searchRequestCode(117));
		AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(120000L, shadowOf(alarmManager).getNextScheduledAlarm().interval);
		alarmTest.cancelAlarm();
		assertTrue(!alarmController.searchRequestCode(117));
		assertNull(shadowOf(alarmManager).getNextScheduledAlarm());

		deviceInfoTest.getTelephonySimSerialNumber();

		// Discards other requests started for a result until the text-to-speech data check request
		// is reached.
		Intent check;
		while ((check = shadowOf(activity).getNextStartedActivityForResult().intent) != null
				&& !TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(check.getAction())) {
		}
		// Answering the check with a pass lets the text-to-speech controller speak.
		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		// Results gets comma-separated candidates, and only the first, hello world, is spoken.
		speechRecognitionTest.Results("hello world,hello word");
		assertEquals("hello world", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
	}
}
