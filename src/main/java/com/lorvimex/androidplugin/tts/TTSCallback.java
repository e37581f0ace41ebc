package com.lorvimex.androidplugin.tts;

/**
 * Callback that the game implements (Unity: AndroidJavaProxy).
 */
public interface TTSCallback {

	void Init(int status);
	void onGetLocaleCountry(String country);
	void onSetLocale(int status);
	void onStartSpeech(String utteranceId);
	void onDoneSpeech(String utteranceId);
	void onErrorSpeech(String utteranceId);
}
