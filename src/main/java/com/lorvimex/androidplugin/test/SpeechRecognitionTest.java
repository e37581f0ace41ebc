/*
 * Connects speech recognition to text-to-speech for a manual test by adding both controllers as
 * fragments to the given activity and registering itself as the speech listener. When recognition
 * delivers results, it speaks the first comma-separated entry back through the text-to-speech
 * controller. Every other listener callback is left empty.
 */
package com.lorvimex.androidplugin.test;

import android.app.Activity;
import android.app.FragmentManager;

import com.lorvimex.androidplugin.speech.ISpeech;
import com.lorvimex.androidplugin.speech.SpeechController;
import com.lorvimex.androidplugin.tts.TextToSpeechController;
import com.lorvimex.androidplugin.utils.Utils;

/**
 * This is a wrapper class for easy initialization and test for the Speech Recognition
 */
public class SpeechRecognitionTest implements ISpeech {

	private SpeechController speechController;
	private TextToSpeechController textToSpeechController;
	private Activity activity;
	private Utils utils;
	
	/**
	 * Constructor
	 * @param activity
	 */
	public SpeechRecognitionTest(Activity activity) {
		this.activity = activity;
		utils = new Utils(this.activity);
		
		// Both fragments go in through separate transactions; commit only schedules the change, so
		// they are attached on a later pass of the main thread, not right away.
		FragmentManager fragmentManager = this.activity.getFragmentManager();
		
		textToSpeechController = new TextToSpeechController();
		fragmentManager.beginTransaction().add(textToSpeechController, "textToSpeechController").commit();
		
		speechController = new SpeechController();
		fragmentManager.beginTransaction().add(speechController, "speechController").commit();		
		// Without this registration none of the callbacks below, including Results, would be
		// called.
		speechController.setSpeechEventListener(this);
	}

	public void getAvailableLocale()
	{
		// Locales are queried only when checkTTSActivity reports text-to-speech as usable.
		if (textToSpeechController.checkTTSActivity())
		{
			textToSpeechController.getAvailableLocale();
		}
	}
	
	public void setVolume()
	{
		// Passes 50 to the Utils helper that raises the music stream volume.
		utils.increaseMusicVolumeByValue(50);
	}

	public void startListening(){
		speechController.startListening(5, true);
	}

	public void startListeningNoBeep(){
	}

	
	
	@Override
	public void BeginningOfSpeech(String message) {
	}
	
	@Override
	public void EndOfSpeech(String message) {
	}
	
	@Override
	public void Error(int msgId) {
	}
	
	@Override
	public void PartialResults(String message) {
	}
	
	@Override
	public void ReadyForSpeech(String message) {
	}
	
	@Override
	public void Results(String results) {
		if (textToSpeechController != null && textToSpeechController.checkTTSActivity())
		{
			// Splits the results on commas and speaks only the first entry, so "hello,hallo"
			// speaks "hello". An empty result still yields one empty entry, so words[0] exists.
			String[] words = results.split(",");
			textToSpeechController.speak(words[0], "textToSpeechTest");
		}

	}
	
	@Override
	public void ShowExtraSupportedLanguage(String language) {
	}
	
}// class ends
