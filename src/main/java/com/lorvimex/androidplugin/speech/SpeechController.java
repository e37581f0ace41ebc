package com.lorvimex.androidplugin.speech;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.lorvimex.androidplugin.utils.PermissionController;

import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment that drives the platform SpeechRecognizer and forwards its callbacks to an
 * ISpeech listener. It must be attached to an Activity before any public method is called, because
 * they all go through getActivity().
 */
@SuppressLint("NewApi")
public class SpeechController extends Fragment implements RecognitionListener{
	protected static final String TAG = "SpeechController";
	
	/**
	 * [Constructor]初始化
	 */
	public SpeechController(){
	}

	/**
	 * Overwritten by every startListening* call, so debug output follows the most recent request.
	 */
	private boolean isDebug = false;
	
	////////////////////////////////////////////////
	///Public Function(open to unity C#)	///
	///////////////////////////////////////////////
	/**
	 * 設定呼叫的套件名稱，未設定時使用 Activity 類別的套件名稱
	 * @param packageName 套件名稱
	 */
	public void setCallingPackage(String packageName){
		callingPackage = packageName;
	}
	
	/**
	 * 啟動 離線聽寫
	 * @param enable
	 */
	public void setOffline(boolean enable){
		isOffline = enable;
	}
	
	/**
	 * 啟動 顯示Modal
	 * @param enable
	 */
	public void setModal(boolean enable){
		hasModal = enable;
	}
	
	/**
	 * 啟用 部分結果（也就是手機錄音，邊講邊分析給)(預設是關閉)
	 * 需要自己監聽 OnPartialResults
	 * @param enable
	 */
	public void setPartialResult(boolean enable){
		hasPartialResult = enable;
	}
	
	
	/**
	 * 註冊事件監聽
	 * @param SpeechEvent
	 */
	public void setSpeechEventListener(ISpeech SpeechEvent){
		// Stored whatever the permission state, so events reach it once the permissions are granted.
		ispeech = SpeechEvent;
	}
	
	/**
	 * 檢查是否有可用的語音辨識服務
	 * @return 是否可用
	 */
	public boolean checkSupport(boolean isDebug){
		// Returns false whenever the permission check fails, even if a recognition service exists.
		if(checkPermision())
			return SpeechRecognizer.isRecognitionAvailable(getActivity().getApplicationContext());
		return false;
	}
	
	/**
	 * Sends an ordered broadcast asking for language details; the answer
	 * (EXTRA_LANGUAGE_PREFERENCE, EXTRA_SUPPORTED_LANGUAGES) arrives in speechRecognizerReceiver.
	 * You can check details of available languages without invoking speech recognition activity.
	 */
	public void checkLanguageDetails(){
		
		Intent i = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
	    // speechRecognizerReceiver is passed as the final receiver of the ordered broadcast. It
	    // gets the result extras after every other receiver, whatever filter it is registered
	    // with.
	    getActivity().sendOrderedBroadcast(i, null, speechRecognizerReceiver, null, Activity.RESULT_OK, null, null);
	}
	
	/**
	 * 開始聽寫
	 */
	public void startListening(int numberOfResults, boolean isDebug){
		if(checkPermision()){
			this.isDebug = isDebug;
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			// Without an explicit package, the Java package of the hosting Activity's class is
			// used. This can differ from the application's package name.
			if(callingPackage != null)
				intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, callingPackage);
			else
				intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getActivity().getClass().getPackage().getName());
			// Always set explicitly, in both directions, so the recognizer's own default never
			// applies.
			if(isOffline)
				intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
			else
				intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, false);
			
			// The prompt text is added only when hasModal is set.
			if(hasModal)
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something!");  
			
			if(hasPartialResult)
				intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
			else
				intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
			
			// The same base settings are repeated in every startListening* variant. A change here
			// has to be made in all four.
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			
			/*
			 * This extra is the number of matches to try
			 * and return in the results bundle.
			 */
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, numberOfResults);
			
			/*
			 * Kick off the recognizer that we set up above,
			 * passing the Intent
			 */
			speechRecognizer.startListening(intent);
		}
	}
	
	////////////////////////////////////////////////
	///Extra Function(open to unity C#)	///
	//////////////////////////////////////////////
	/**
	 *  設定偏好語系
	 * @param numberOfResults 結果數量
	 * @param extraLanguage "en-US"
	 */
	public void startListeningWithExtraLanguage(int numberOfResults, String extraLanguage, boolean isDebug){
		if(checkPermision()){
			this.isDebug = isDebug;
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			if(callingPackage != null)
				intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, callingPackage);
			else
				intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getActivity().getClass().getPackage().getName());
			if(isOffline)
				intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
			else
				intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, false);
			
			if(hasModal)
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something!");  
			
			if(hasPartialResult)
				intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
			else
				intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
			
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			/*
			 * The language tag, e.g. one of the values reported by checkLanguageDetails()
			 */
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, extraLanguage);
			// The same tag is used for the recognition language and the preference.
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, extraLanguage);
			intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, true);
			
			/*
			 * This extra is the number of matches to try
			 * and return in the results bundle.
			 */
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, numberOfResults);
			
			/*
			 * Kick off the recognizer that we set up above,
			 * passing the Intent
			 */
			speechRecognizer.startListening(intent);
		}
	}
	
	/**
	 *  設定語音長度與靜音等待時間
	 * @param numberOfResults 結果數量
	 * @param minimumSpeechLength 最小語音長度(毫秒)
	 * @param speechWaitingTime 靜音多久視為結束(毫秒)
	 */
	public void startListeningWithExtraSetting(int numberOfResults, int minimumSpeechLength, int speechWaitingTime, boolean isDebug){
		if(checkPermision()){
			this.isDebug = isDebug;
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			if(callingPackage != null)
				intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, callingPackage);
			else
				intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getActivity().getClass().getPackage().getName());
			if(isOffline)
				intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
			else
				intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, false);
			
			if(hasModal)
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something!");  
			
			if(hasPartialResult)
				intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
			else
				intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
			
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			
			/*
			 * This extra is the number of matches to try
			 * and return in the results bundle.
			 */
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, numberOfResults);
			// Both values are in milliseconds. For example, 2000 ends input after two seconds of
			// silence, and 500 sets the shortest accepted utterance to half a second.
			intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, speechWaitingTime);  
			intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, minimumSpeechLength);  
			
			/*
			 * Kick off the recognizer that we set up above,
			 * passing the Intent
			 */
			speechRecognizer.startListening(intent);
		}
	}
	
	
	
	/**
	 * Like startListeningWithExtraLanguage, and additionally passes the language
	 * as "android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES"
	 * @param numberOfResults
	 * @param extraLanguage
	 */
	public void startListeningWithHackExtraLanguage(int numberOfResults, String extraLanguage, boolean isDebug){
		if(checkPermision()){
			this.isDebug = isDebug;
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			if(callingPackage != null)
				intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, callingPackage);
			else
				intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getActivity().getClass().getPackage().getName());
			if(isOffline)
				intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
			else
				intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, false);
			
			if(hasModal)
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something!");  
			
			if(hasPartialResult)
				intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
			else
				intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
			
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			/*
			 * The language tag, e.g. one of the values reported by checkLanguageDetails()
			 */
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, extraLanguage);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, extraLanguage);
			intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, true);
			// A raw key string, not a RecognizerIntent constant. Its value is a one-element array
			// holding the same tag.
			intent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[]{extraLanguage});
			
			/*
			 * This extra is the number of matches to try
			 * and return in the results bundle.
			 */
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, numberOfResults);
			
			/*
			 * Kick off the recognizer that we set up above,
			 * passing the Intent
			 */
			speechRecognizer.startListening(intent);
		}
	}
	
	/**
	 * 終止聽寫輸入(跳出聽寫視窗)
	 */
	public void stopListening(){
		if(checkPermision()){
			// SpeechRecognizer methods must be called on the main thread, so the call is posted
			// there.
			this.getActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() 
	            {
	            	speechRecognizer.stopListening();
	            	if(isDebug);
	            }
	        });
		}
	}
	
	/**
	 * 終止聽寫輸入(跳出聽寫視窗)並且取消聽寫(不出現文字結果)
	 */
	public void stopCancel(){
		if(checkPermision()){
			this.getActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() 
	            {
	            	speechRecognizer.stopListening();
	            	// cancel() after stopListening() drops the pending recognition, so no
	            	// onResults follows.
	            	speechRecognizer.cancel();
	            	if(isDebug);
	            }
	        });
		}
	}
	
	/**
	 * 通知系統廢聽寫這個動作
	 */
	public void cancel(){
		if(checkPermision()){
			this.getActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() 
	            {
	            	speechRecognizer.cancel();
	            	if(isDebug)
	            		showToastMessage("[speech recognition]: cancel");
	            }
	        });
		}
	}
	
	/**
	 * 銷毀
	 */
	public void destroySpeechController(){
		if(checkPermision()){
			// Called directly, without posting. The SpeechPlugin wrapper already invokes it on the
			// UI thread.
			speechRecognizer.stopListening();
			speechRecognizer.destroy();
		}
	}
	
	//////////////////////////////////////////////////////////////
	///Private Field(internal working with this own class)	 /////
	////////////////////////////////////////////////////////////////
	/**
	 * EXTRA_PREFER_OFFLINE，離線聽寫
	 */
	private boolean isOffline;
	
	/**
	 * EXTRA_PROMPT，設定顯示於錄音模式時的提示文字
	 */
	private boolean hasModal;
	
	/**
	 * EXTRA_PARTIAL_RESULTS，設定錄音中是否要顯示部分結果
	 */
	private boolean hasPartialResult;
	
	/**
	 * EXTRA_CALLING_PACKAGE 的值
	 */
	private String callingPackage;
	
	/**
	 *  EXTRA_LANGUAGE_PREFERENCE
	 */
	private String languagePreference;
	
	/**
	 * EXTRA_SUPPORTED_LANGUAGES
	 */
	private List<String> supportedLanguages;
	
	/**
	 * Static, so it is shared by every instance: each init() replaces it, and
	 * destroySpeechController() acts on whichever recognizer was created last.
	 */
	private static SpeechRecognizer speechRecognizer;
	
	/**
	 * Service的事件回傳到Unity
	 */
	private ISpeech ispeech = null;
	

	//////////////////////////////////////////
	///Fragment lifecycle overrides		///
	//////////////////////////////////////////
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here rather than in onCreate, so that getActivity() is attached. The recognizer
        // is bound to the application context, not the Activity.
        init();
    }
	
	@Override
	public void onPause() {
		super.onPause();
		unregisterBroadcastEvent();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		registerBroadcastEvent();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	/**
	 * 1. 初始化 speechRecognizer
	 * 2. 為 speechRecognizer 設置監聽
	 */
	private void init(){
		speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity().getApplicationContext());
		// The listener is attached only when a recognizer was created. After this, every
		// RecognitionListener callback below goes to this fragment.
		if(speechRecognizer != null)
			speechRecognizer.setRecognitionListener(this);
	}
	
	
	//////////////////////////////////////////
	///Speech Listener Override			///
	/////////////////////////////////////////
	@Override
	public void onBeginningOfSpeech() {
		// ispeech is read inside the runnable, so the listener current at run time receives the
		// event.
		this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if(ispeech != null)
					ispeech.BeginningOfSpeech("BeginningOfSpeech");
            }
        });
		
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
		
	}

	@Override
	public void onEndOfSpeech() {
		this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if(ispeech != null)
					ispeech.EndOfSpeech("EndOfSpeech");
            }
        });
	}

	@Override
	public void onError(final int error) {
		this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if(ispeech != null)
					ispeech.Error(error);
            }
        });
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
		
	}

	@Override
	public void onPartialResults(final Bundle partialResults) {
		// Declared final so the runnable can capture it.
		final ArrayList data = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

		// An empty list forwards nothing. Several hypotheses are joined with commas: ["hello
		// world", "hello word"] becomes "hello world,hello word".
		if (!data.isEmpty()) {
			this.getActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	String append = ""; 
					int size = data.size();
					for(int i = 0 ; i< size; i++){
						if(i == 0)
							append += (String) data.get(i);
						else
							append += ","+(String) data.get(i);
					}
					
					if (ispeech != null)
						ispeech.PartialResults(append);
					
					if(isDebug)
						showToastMessage("[speech recognition got text]: "+ (String) data.get(0));
	            }
	        });
			
		}
		
		if(isDebug)
			showToastMessage("[speech recognition]: onPartialResults");
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
		this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if(ispeech != null)
					ispeech.ReadyForSpeech("ReadyForSpeech");
            	
            	if(isDebug)
					showToastMessage("[speech recognition]: onReadyForSpeech");
            }
        });
	}
	
	@Override
	public void onResults(final Bundle results) {
		final ArrayList data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

		// Same joining as for partial results. Here the string goes to Results(), and data.get(0)
		// is the first hypothesis.
		if (!data.isEmpty()) {
			this.getActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	String append = ""; 
					int size = data.size();
					for(int i = 0 ; i< size; i++){
						if(i == 0)
							append += (String) data.get(i);
						else
							append += ","+(String) data.get(i);
					}
					
					if (ispeech != null)
						ispeech.Results(append);
					
					if(isDebug)
						showToastMessage("[speech recognition got text]: "+ (String) data.get(0));
	            }
	        });
			
		}
	}

	@Override
	public void onRmsChanged(float rmsdB) {
		
	}
	
	//////////////////////////////////////////
	///Runtime permissions (MNC and above)/////
	//////////////////////////////////////////
    private static final int REQUEST_SPEECH_RECOGNIZER = 7719;
    /**
     * Requested as a whole whenever checkPermision() finds any one of these missing.
     */
    private static String[] PERMISSIONS_SPEECH_RECOGNIZER =
    	{
    		Manifest.permission.INTERNET,
    		Manifest.permission.READ_EXTERNAL_STORAGE,
    		Manifest.permission.ACCESS_NETWORK_STATE,
    		Manifest.permission.WRITE_EXTERNAL_STORAGE,
    		Manifest.permission.RECORD_AUDIO  
    	};
    /**
     * Debug messages are not displayed.
     */
    void showToastMessage(String message){
    }
    /**
     * Requests the permissions when one is missing;
     * the result then arrives later in onRequestPermissionsResult().
     */
	private boolean checkPermision(){
		// Returns false only on MNC and above, when one of the five permissions is missing. Below
		// MNC it always returns true.
		if(PermissionController.isMNC()){
			// The permissions are checked in array order, and the first one that matches requests
			// all five at once.
			if((getActivity().checkSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED))
		        getActivity().requestPermissions(PERMISSIONS_SPEECH_RECOGNIZER, REQUEST_SPEECH_RECOGNIZER);
		    else if((getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
		        getActivity().requestPermissions(PERMISSIONS_SPEECH_RECOGNIZER, REQUEST_SPEECH_RECOGNIZER);
		    else if((getActivity().checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED))
		        getActivity().requestPermissions(PERMISSIONS_SPEECH_RECOGNIZER, REQUEST_SPEECH_RECOGNIZER);
		    else if((getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
		        getActivity().requestPermissions(PERMISSIONS_SPEECH_RECOGNIZER, REQUEST_SPEECH_RECOGNIZER);
		    else if((getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED))
		        getActivity().requestPermissions(PERMISSIONS_SPEECH_RECOGNIZER, REQUEST_SPEECH_RECOGNIZER);
		    else
		    	return true;
		    
		    // Reached only after a request has been sent. The caller skips its action, and nothing
		    // here repeats it once the user answers.
		    return false;
		}
		
		return true;
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	// Only answers to this class's own request code (7719) are handled here; any other code
    	// goes to the superclass.
    	if (requestCode != REQUEST_SPEECH_RECOGNIZER) { 
    		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	
    		return;
    	} else { 
    		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { 
    			
    		}
    	} 
    }
	
	/**
	 * Receives the language details (preference and supported languages) and forwards the supported languages to the listener.
	 */
	BroadcastReceiver speechRecognizerReceiver = new BroadcastReceiver() {
	
	@Override
	    public void onReceive(Context context, Intent intent) {
	        if (intent.getAction().equals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA)) {
	        	
	        }
	        // With true, an empty Bundle is created when no extras were set. A key that is absent
	        // leaves the previously stored value unchanged.
	        Bundle results = getResultExtras(true);
	        if (results.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE)) {
	        	languagePreference = results.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);
	        }
	        if (results.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
	        	supportedLanguages = results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
	        	if(ispeech != null){
	        		// List.toString() gives "[en-US, fr-FR]". Stripping the brackets sends "en-US,
	        		// fr-FR". Any bracket inside an entry is removed as well.
	        		ispeech.ShowExtraSupportedLanguage(supportedLanguages.toString().replace("[", "").replace("]", ""));
	        	}
	        }
	    }
	};
	/**
	 * Called from onResume and paired with unregisterBroadcastEvent() in onPause. The receiver
	 * needs no permission, so these two do not ask for one: a request made on each resume would
	 * come back after every refusal.
	 */
	public void registerBroadcastEvent(){
		getActivity().registerReceiver(speechRecognizerReceiver,  new IntentFilter(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA));
	}
	public void unregisterBroadcastEvent(){
		getActivity().unregisterReceiver(speechRecognizerReceiver);
	}
}
