/*
 * Tests the speech plug-in against Robolectric's shadow SpeechRecognizer. With every permission in
 * PERMISSIONS granted, startListening builds a recognizer intent from the offline, partial-result
 * and max-result settings, and results triggered on the shadow come back through the ISpeech
 * listener, which recorder turns into strings. Supported languages come from an ordered broadcast
 * that a receiver registered by the test answers. Without the permissions, startListening asks for
 * all five through a fragment tagged speechController, and the listener set beforehand still
 * receives results once listening starts again.
 */
package com.lorvimex.androidplugin.speech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechPluginTest {

	/**
	 * Builds the bundle a recognizer hands back, with the hypotheses in order under
	 * RESULTS_RECOGNITION.
	 */
	private static Bundle hypotheses(String... texts) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(texts)));
		return bundle;
	}

	/**
	 * The exact set and order the missing-permission test expects to see requested.
	 */
	private static final String[] PERMISSIONS = { Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO };

	/**
	 * Each callback becomes one line prefixed by its kind, so a single list assertion checks both
	 * order and content; BeginningOfSpeech, EndOfSpeech and ReadyForSpeech add their message bare.
	 */
	private static ISpeech recorder(final List<String> events) {
		return new ISpeech() {
			public void BeginningOfSpeech(String message) { events.add(message); }
			public void EndOfSpeech(String message) { events.add(message); }
			public void Error(int error) { events.add("Error " + error); }
			public void PartialResults(String results) { events.add("partial " + results); }
			public void ReadyForSpeech(String message) { events.add(message); }
			public void Results(String results) { events.add("results " + results); }
			public void ShowExtraSupportedLanguage(String languages) { events.add("languages " + languages); }
		};
	}

	@Test
	public void listensAndReportsResultsPartialResultsAndLanguages() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
		UnityPlayer.currentActivity = activity;
		final List<String> events = new ArrayList<String>();
		new SpeechPlugin();
		SpeechPlugin.SetDebug(0);
		SpeechPlugin.init();
		// Runs the work init posted to the main looper before the listener and settings are set.
		shadowOf(Looper.getMainLooper()).idle();
		SpeechPlugin.setSpeechEventListener(recorder(events));
		SpeechPlugin.enableOffline(true);
		SpeechPlugin.enablePartialResult(true);
		SpeechPlugin.startListening(3);
		// Idled so the listening request has reached the recognizer before its intent is read.
		shadowOf(Looper.getMainLooper()).idle();

		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		Intent listen = recognizer.getLastRecognizerIntent();
		assertEquals("android.app", listen.getStringExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE));
		assertTrue(listen.getBooleanExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, false));
		assertTrue(listen.getBooleanExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false));
		assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, listen.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
		assertEquals(3, listen.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));

		recognizer.triggerOnPartialResults(hypotheses("hello"));
		// Two hypotheses, reported together as "hello world,hello word": joined by a comma with no
		// space.
		recognizer.triggerOnResults(hypotheses("hello world", "hello word"));

		// The recognizer app answers the language-details broadcast.
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// getResultExtras(true) creates the extras if none exist yet, so the language list
				// travels on to the ordered broadcast's final receiver.
				getResultExtras(true).putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES,
						new ArrayList<String>(Arrays.asList("en-US", "fr-FR")));
			}
		}, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS));
		SpeechPlugin.checkLanguageDetails();
		// The broadcast is delivered on the main looper, so the languages arrive only after this
		// idle.
		shadowOf(Looper.getMainLooper()).idle();

		// Languages are joined by a comma and a space, unlike the result hypotheses.
		assertEquals(Arrays.asList("partial hello", "results hello world,hello word", "languages en-US, fr-FR"), events);
	}

	@Test
	public void asksForTheMissingPermissionsInsteadOfListeningAndKeepsTheListenerMeanwhile() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		UnityPlayer.currentActivity = activity;
		List<String> events = new ArrayList<String>();
		new SpeechPlugin();
		SpeechPlugin.SetDebug(0);
		SpeechPlugin.init(); // the game's next calls come before any looper turn
		SpeechPlugin.setSpeechEventListener(recorder(events));
		assertNull(shadowOf(activity).getLastRequestedPermission()); // attaching asks for nothing
		SpeechPlugin.startListening(1);

		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// The request code asserted here is the one handed back unchanged to
		// onRequestPermissionsResult below.
		assertEquals(7719, request.requestCode);
		assertArrayEquals(PERMISSIONS, request.requestedPermissions);
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		// A null intent means the recognizer was never asked to listen.
		assertNull(recognizer.getLastRecognizerIntent());
		// The user's answer is cut short: no results at all.
		((SpeechController) activity.getFragmentManager().findFragmentByTag("speechController"))
				.onRequestPermissionsResult(7719, new String[0], new int[0]);

		// With the permissions now granted, the next startListening listens directly, and the
		// listener attached earlier is still in place.
		shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
		SpeechPlugin.startListening(1);
		recognizer.triggerOnResults(hypotheses("hi"));
		shadowOf(Looper.getMainLooper()).idle();
		// Only the results line appears, so the cut-short permission answer produced no event of
		// its own.
		assertEquals(Arrays.asList("results hi"), events);
	}
}
