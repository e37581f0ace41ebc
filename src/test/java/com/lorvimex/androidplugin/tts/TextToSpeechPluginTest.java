/*
 * Tests the text-to-speech plug-in under Robolectric's shadow engine. startAndAnswerDataCheck
 * registers handlers for the install and check TTS-data intents, runs init and the data check, and
 * answers the started check activity with a chosen result. A pass gives an engine, whose onInit
 * the tests then fire by hand; a fail opens the installer, and a data-installed broadcast then
 * makes the engine. The callback turns each event into one line of events, so the tests can assert
 * the content and order of init, locale, country and speech events.
 */
package com.lorvimex.androidplugin.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechPluginTest {

	/**
	 * Callback events in arrival order; each test runs on a fresh instance, so each starts with an
	 * empty list.
	 */
	private final List<String> events = new ArrayList<String>();

	private final TTSCallback callback = new TTSCallback() {
		public void Init(int status) { events.add("Init " + status); }
		public void onGetLocaleCountry(String country) { events.add("countries " + country); }
		public void onSetLocale(int status) { events.add("locale " + status); }
		public void onStartSpeech(String utteranceId) { events.add("start " + utteranceId); }
		public void onDoneSpeech(String utteranceId) { events.add("done " + utteranceId); }
		public void onErrorSpeech(String utteranceId) { events.add("error " + utteranceId); }
	};

	private Activity activity;

	/** Sets up the plug-in as Unity does, with a TTS engine installed, and answers its voice-data check. */
	private TextToSpeech startAndAnswerDataCheck(int checkResult) {
		activity = Robolectric.setupActivity(Activity.class);
		// An empty ResolveInfo is enough for the package manager to resolve each intent to an
		// activity, so the plug-in finds a TTS engine installed.
		ResolveInfo installer = new ResolveInfo();
		installer.activityInfo = new ActivityInfo();
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA), installer);
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), installer);
		UnityPlayer.currentActivity = activity;
		new TextToSpeechPlugin();
		TextToSpeechPlugin.SetDebug(0);
		TextToSpeechPlugin.init();
		TextToSpeechPlugin.setTextToSpeechCallbackListener(callback);
		assertTrue(TextToSpeechPlugin.checkTTSDataActivity()); // before any looper turn
		shadowOf(Looper.getMainLooper()).idle();

		// The check was started for a result; receiveResult delivers the given code back to the
		// activity's onActivityResult.
		Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		shadowOf(activity).receiveResult(check, checkResult, new Intent());
		return ShadowTextToSpeech.getLastTextToSpeechInstance();
	}

	@Test
	public void dataCheckCreatesEngineThatSpeaksAndIsShutDown() {
		TextToSpeech tts = startAndAnswerDataCheck(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		// onInit is fired by hand with SUCCESS; the events list shows it as "Init 1".
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// France is made available after init and before setLocale(7), the call that should select
		// it.
		ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);

		TextToSpeechPlugin.speakOut("hello there", "utt-1");
		TextToSpeechPlugin.setLocale(7);
		TextToSpeechPlugin.setPitch(3f);
		TextToSpeechPlugin.setSpeechRate(-1f);
		TextToSpeechPlugin.getAvailableLocale();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("hello there", shadowOf(tts).getLastSpokenText());
		assertEquals(Locale.FRANCE, shadowOf(tts).getCurrentLanguage());
		Bundle params = ReflectionHelpers.getField(tts, "mParams");
		// The engine keeps pitch and rate multiplied by 100, so 200 means 2.0 and 10 means 0.1:
		// the pitch of 3 is lowered to 2 and the rate of -1 raised to 0.1.
		assertEquals(200, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
		assertEquals(10, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
		assertTrue(events.containsAll(Arrays.asList("Init 1", "start utt-1", "done utt-1")));
		// The country list is the event right after "locale 1", so it is read from that position.
		String countries = events.get(events.indexOf("locale 1") + 1);
		assertTrue(countries, countries.startsWith("countries ") && countries.contains("US") && countries.contains("FR"));
		// Speech has already finished, as "done utt-1" shows.
		assertFalse(TextToSpeechPlugin.isSpeaking());

		TextToSpeechPlugin.shutDownTextToSpeechService();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(tts).isShutdown());
	}

	@Test
	public void localeFallsBackToUsOrReportsUnsupportedAndNegativePitchBecomesMinimum() {
		TextToSpeech tts = startAndAnswerDataCheck(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		TextToSpeechPlugin.getAvailableLocale(); // before onInit: no countries
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);

		TextToSpeechPlugin.setLocale(21);
		TextToSpeechPlugin.setPitch(-1f);
		shadowOf(Looper.getMainLooper()).idle();
		// The requested locale is not available, so with only US added the engine ends up on US.
		assertEquals(Locale.US, shadowOf(tts).getCurrentLanguage());
		Bundle params = ReflectionHelpers.getField(tts, "mParams");
		// A pitch of -1 becomes the stored minimum of 10, or 0.1.
		assertEquals(10, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));

		TextToSpeechPlugin.setLocale(12); // Japanese: not available on this engine
		shadowOf(Looper.getMainLooper()).idle();
		// The empty country list comes from the call made before onInit; the unsupported locale
		// reports 0, and no country event follows it.
		assertEquals(Arrays.asList("countries ", "Init 1", "locale 1", "locale 0"), events);
	}

	@Test
	public void failingDataCheckOpensTheInstallerAndTheInstalledDataMakesTheEngine() {
		// A failed check creates no engine.
		assertNull(startAndAnswerDataCheck(TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL));
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());

		// Sent as the data installer does once it finishes.
		activity.sendBroadcast(new Intent(TextToSpeech.Engine.ACTION_TTS_DATA_INSTALLED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}
}
