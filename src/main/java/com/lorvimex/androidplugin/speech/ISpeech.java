/*
 * Speech recognition events passed to the game: listening stages, partial and final results as
 * strings, supported languages, and an integer error code.
 */
package com.lorvimex.androidplugin.speech;

/**
 * Callback that the game implements (Unity: AndroidJavaProxy).
 */
public interface ISpeech {

	void BeginningOfSpeech(String message);
	void EndOfSpeech(String message);
	void Error(int error);
	void PartialResults(String results);
	void ReadyForSpeech(String message);
	void Results(String results);
	void ShowExtraSupportedLanguage(String languages);
}
