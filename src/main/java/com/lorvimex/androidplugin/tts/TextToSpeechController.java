/*
 * Headless Fragment that owns an Android TextToSpeech engine and reports its events to a
 * TTSCallback. Once attached, onActivityCreated registers a receiver for installed voice data and
 * launches the engine's data check. A passing result, or the installed-data broadcast, creates the
 * engine, whose onInit sets hasInit and reports Init(1) or Init(0). Most public methods first run
 * checkPermision and do nothing when it returns false, and most also need tts to exist, so calls
 * made before the data check completes fall through silently or report failure.
 */
package com.lorvimex.androidplugin.tts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.lorvimex.androidplugin.utils.PermissionController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

@SuppressLint("NewApi")
public class TextToSpeechController extends Fragment implements TextToSpeech.OnInitListener {

	protected static final String TAG = "TextToSpeechController";

	/**
	 * Request code for the voice data check; onActivityResult matches on it.
	 */
	private int MY_DATA_CHECK_CODE = 0;

	@SuppressLint("NewApi")
	private TextToSpeech tts;
	private boolean hasInit = false;
	private Activity activity;
	/**
	 * Filled by getAvailableLocale and searched by setLocaleByCountry; it stays empty until the
	 * first successful listing.
	 */
	private List<Locale> localeList = new ArrayList<Locale>();
	/**
	 * Comma-separated country codes cached from the first listing; null means the list is not yet
	 * built, and later calls reuse the cache instead of rescanning.
	 */
	private String localeCountry = null;

	private String whatToSay;

	private TTSCallback ttsCallback;
	
	/**
	 * Request code for the permission prompt, matched in onRequestPermissionsResult.
	 */
	private static final int REQUEST_TEXT_TO_SPEECH = 7723;

    private static String[] PERMISSIONS_TEXT_TO_SPEECH = {
    		Manifest.permission.INTERNET,
    		Manifest.permission.READ_EXTERNAL_STORAGE,
    		Manifest.permission.ACCESS_NETWORK_STATE,
    		Manifest.permission.WRITE_EXTERNAL_STORAGE,
    		Manifest.permission.RECORD_AUDIO
    };
    
    /**
     * Gate run by nearly every public method; it returns true outright when isMNC is false.
     */
    @SuppressWarnings("static-access")
	private boolean checkPermision(){
    	boolean result = false;
    	// Permissions are checked in array order. One blocks only when it is not granted and
    	// shouldShowRequestPermissionRationale returns true; the whole array is then requested and
    	// false is returned.
    	if(PermissionController.isMNC()){
			//show a view to explain this permission
			if(getActivity().checkSelfPermission(Manifest.permission.INTERNET)
					!= PackageManager.PERMISSION_GRANTED &&
			getActivity().shouldShowRequestPermissionRationale(Manifest.permission.INTERNET))
				getActivity().requestPermissions(PERMISSIONS_TEXT_TO_SPEECH, 
						REQUEST_TEXT_TO_SPEECH);
			else if(getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED && 
					getActivity().shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
				getActivity().requestPermissions(PERMISSIONS_TEXT_TO_SPEECH, 
						REQUEST_TEXT_TO_SPEECH);
			else if(getActivity().checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
					!= PackageManager.PERMISSION_GRANTED && 
					getActivity().shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_NETWORK_STATE))
				getActivity().requestPermissions(PERMISSIONS_TEXT_TO_SPEECH, 
						REQUEST_TEXT_TO_SPEECH);
			else if(getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED && 
					getActivity().shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
				getActivity().requestPermissions(PERMISSIONS_TEXT_TO_SPEECH, 
						REQUEST_TEXT_TO_SPEECH);
			else if(getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
					!= PackageManager.PERMISSION_GRANTED && 
					getActivity().shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO))
				getActivity().requestPermissions(PERMISSIONS_TEXT_TO_SPEECH, 
						REQUEST_TEXT_TO_SPEECH);	
			else
				result = true;
    	}
    	else
    		result = true;
    	return result;
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	// Only this fragment's own request code is consumed here; other codes go to the
    	// superclass.
    	if(requestCode == REQUEST_TEXT_TO_SPEECH){
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				
			}
    	}
    	else
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Caches the host Activity once, and later calls keep the first non-null value.
	 */
	private void getActivityInstance(){
		if(activity == null)
			activity = getActivity();
	}

	private void getTTSInstance(){
		// Creates the engine at most once until Shutdown nulls it, so both the data-check result
		// and the install broadcast can call this without building two engines.
		if(tts == null){
			tts = new TextToSpeech(getActivity(), this);
			// The listener is attached at creation so that speech progress reaches ttsCallback.
			tts.setOnUtteranceProgressListener(utteranceProgressListener);
		}
	}
	
	public void Shutdown() {
		if(checkPermision()){
			if(tts != null)
			{
				tts.stop();
				tts.shutdown();
				// Clearing the field lets a later getTTSInstance build a fresh engine.
				tts = null;
			}
		}
	}

	public boolean checkTTSActivity(){
		boolean result = false;
		if(checkPermision()){
			getActivityInstance();
			PackageManager pm = activity.getPackageManager();
		    Intent checkTTSIntent = new Intent();
	        checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
	        // True only if some activity handles ACTION_CHECK_TTS_DATA, the intent that checkTTSData
	        // then starts for result.
	        ResolveInfo info = pm.resolveActivity(checkTTSIntent, PackageManager.MATCH_DEFAULT_ONLY);
			result = info != null;
		}
		return result;
	}
	/**
	 * The result arrives asynchronously in onActivityResult with MY_DATA_CHECK_CODE.
	 */
	public void checkTTSData(){
		if(checkPermision()){
			if(checkTTSActivity()){
				Intent checkTTSIntent = new Intent();
				checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
				startActivityForResult(checkTTSIntent, MY_DATA_CHECK_CODE);
			}
		}
	}

	public void getAvailableLocale(){
		if(checkPermision()){
			// Until onInit succeeds, the callback receives an empty string.
			if(hasInit){
				if(localeCountry == null){
					Locale[] localeArray = Locale.getAvailableLocales();
					localeList.clear();
					
					for(Locale locale: localeArray){
						try {
							// getISO3Country can throw MissingResourceException for locales
							// without a three-letter code; the empty catch below skips such
							// locales.
							String ico3 = locale.getISO3Country();
							String ico2 = locale.getCountry();
							String countryName = locale.getDisplayCountry();
							// Keeps only locales with a country code, ISO3 code and display name;
							// en_US and fr_FR build "US,FR". Two languages sharing a country, such
							// as en_US and es_US, both add "US".
							if (!"".equals(ico3) && !"".equals(ico2) && !"".equals(countryName)) {
								localeList.add(locale);
								if(localeCountry == null){
									localeCountry = locale.getCountry();
								}else{
									localeCountry = localeCountry  + "," + locale.getCountry();
								}
							}
						} catch (MissingResourceException ex) {
						}
					}
					
					if(ttsCallback != null)
						ttsCallback.onGetLocaleCountry(localeCountry);
				}else{
					// The cached string is reported again without rescanning.
					if(ttsCallback != null)
						ttsCallback.onGetLocaleCountry(localeCountry);
				}
			}else
				if(ttsCallback != null)
					ttsCallback.onGetLocaleCountry("");
		}
	}

	public boolean isSpeaking(){
		boolean result = false;
		if(checkPermision()){
			if(tts != null)
				result = tts.isSpeaking();
		}
		else
			result = false;
		return result;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reset so that locale listing waits for the new engine's onInit.
		hasInit = false;
		getActivityInstance();
		registerBroadcastEvent();
        checkTTSData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == MY_DATA_CHECK_CODE) {
			// Missing voice data sends the user to the engine's install screen; when installation
			// finishes, the broadcast receiver creates the engine.
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				getTTSInstance();
			} else {
				Intent installTTSIntent = new Intent();
				installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installTTSIntent);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivityInstance();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onInit(int status) {
		// hasInit is set only on success and is not cleared here on failure.
		if (status == TextToSpeech.SUCCESS) {
			hasInit = true;
			if(ttsCallback != null)
				ttsCallback.Init(1);
		}else
			if(ttsCallback != null)
				ttsCallback.Init(0);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	BroadcastReceiver ttsBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the installed-data action is handled, and the filter in registerBroadcastEvent
			// already limits delivery to it.
			if (intent.getAction().equals(TextToSpeech.Engine.ACTION_TTS_DATA_INSTALLED))
				getTTSInstance();
		}
	};

	public void registerBroadcastEvent(){
		if(checkPermision())
			getActivity().registerReceiver(ttsBroadcastReceiver, new IntentFilter(TextToSpeech.Engine.ACTION_TTS_DATA_INSTALLED));
	}
	
	/**
	 * unregisterReceiver throws if this receiver was never registered, so this call belongs after
	 * registerBroadcastEvent on the same Activity.
	 */
	public void unregisterBroadcastEvent(){
		if(checkPermision())
			getActivity().unregisterReceiver(ttsBroadcastReceiver);
	}

	public void setLocale(int index) {
		if(checkPermision()){
			if(tts != null){
				int result;
				// An index from 0 to 20 picks a fixed Locale constant, and any other index falls
				// back to Locale.US; for example, 19 selects Locale.TAIWAN and 42 selects
				// Locale.US.
				switch(index){
				case 0:
					result = tts.setLanguage(Locale.US);
					break;
				case 1:
					result = tts.setLanguage(Locale.UK);
					break;
				case 2:
					result = tts.setLanguage(Locale.CANADA);
					break;
				case 3:
					result = tts.setLanguage(Locale.CANADA_FRENCH);
					break;
				case 4:
					result = tts.setLanguage(Locale.CHINA);
					break;
				case 5:
					result = tts.setLanguage(Locale.CHINESE);
					break;
				case 6:
					result = tts.setLanguage(Locale.ENGLISH);
					break;
				case 7:
					result = tts.setLanguage(Locale.FRANCE);
					break;
				case 8:
					result = tts.setLanguage(Locale.GERMAN);
					break;
				case 9:
					result = tts.setLanguage(Locale.GERMANY);
					break;
				case 10:
					result = tts.setLanguage(Locale.ITALIAN);
					break;
				case 11:
					result = tts.setLanguage(Locale.ITALY);
					break;
				case 12:
					result = tts.setLanguage(Locale.JAPAN);
					break;
				case 13:
					result = tts.setLanguage(Locale.JAPANESE);
					break;
				case 14:
					result = tts.setLanguage(Locale.KOREA);
					break;
				case 15:
					result = tts.setLanguage(Locale.KOREAN);
					break;
				case 16:
					result = tts.setLanguage(Locale.PRC);
					break;
				case 17:
					result = tts.setLanguage(Locale.ROOT);
					break;
				case 18:
					result = tts.setLanguage(Locale.SIMPLIFIED_CHINESE);
					break;
				case 19:
					result = tts.setLanguage(Locale.TAIWAN);
					break;
				case 20:
					result = tts.setLanguage(Locale.TRADITIONAL_CHINESE);
					break;
				default:
					result = tts.setLanguage(Locale.US);
					break;
				}

				// Only missing data or an unsupported language count as failure; country-level or
				// variant-level availability codes report 1.
				if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    if(ttsCallback != null)
                    	ttsCallback.onSetLocale(0);
				} 
				else
					if(ttsCallback != null)
						ttsCallback.onSetLocale(1);
			}else
				if(ttsCallback != null)
					ttsCallback.onSetLocale(0);
		}
	}
	
	public void setLocaleByCountry(String country) {
		if(checkPermision()){
			if(tts != null){
				// If no cached locale matches, or getAvailableLocale has not run, result stays
				// TextToSpeech.LANG_AVAILABLE. onSetLocale(1) is then sent with the
				// language unchanged.
				int result = TextToSpeech.LANG_AVAILABLE;
				int size = localeList.size();
				// Linear search on the country code only; the first cached locale with that
				// country wins, so for "US" whichever of en_US or es_US comes earlier in the list
				// is used.
				for(int i=0;i<size;i++){
					Locale locale = localeList.get(i);
					if(locale.getCountry().equals(country)){
						result = tts.setLanguage(locale);
						break;
					}
				}

				if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    if(ttsCallback != null)
                    	ttsCallback.onSetLocale(0);
				}
				else
					if(ttsCallback != null)
						ttsCallback.onSetLocale(1);
			}else
				if(ttsCallback != null)
					ttsCallback.onSetLocale(0);
		}
	}
	
	public void setPitch(float value) {
		if(checkPermision()){
			if(tts != null){
				// Clamps to at most 2.0; negatives become 0.1, while exactly 0.0 passes through.
				// For example, -1 becomes 0.1, 3 becomes 2.0 and 0 stays 0.0.
				if(value > 2.0f)
					value = 2.0f;
				if(value < 0.0f)
					value = 0.1f;
				tts.setPitch(value);
			}
		}
	}

	public void setSpeechRate(float value){
		if(checkPermision()){
			if(tts != null){
				// Same clamping as setPitch.
				if(value > 2.0f)
					value = 2.0f;
				if(value < 0.0f)
					value = 0.1f;
				tts.setSpeechRate(value);
			}
		}	
	}
	
	@SuppressWarnings("deprecation")
	public void speak(String what, String utteranceId) {
		if(checkPermision()){
			// The text is stored before the engine check, so it is kept even when tts is null and
			// nothing is spoken.
			whatToSay = what;
			if(tts == null)
				return;
    		// On API 21+ the fourth argument, utteranceId, is the id reported to the
    		// progress listener. Older versions pass it in the params map. QUEUE_FLUSH drops
    		// anything queued or playing.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    	Bundle bundle = new Bundle();
		    	bundle.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "");
    			tts.speak(whatToSay, TextToSpeech.QUEUE_FLUSH, bundle, utteranceId);
    		} else {
    			HashMap<String, String> params = new HashMap<String, String>();
    			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
				tts.speak(whatToSay, TextToSpeech.QUEUE_FLUSH, params);
    		}
		}
	}
	
	public void stop(){
		// Unlike the other speech methods, this is not gated by checkPermision, so it halts
		// current speech whenever an engine exists.
		if(tts != null)
			tts.stop();
	}

	/**
	 * utteranceId here is the one given to speak.
	 */
	UtteranceProgressListener utteranceProgressListener = new UtteranceProgressListener() {
	    // Each event is forwarded only when a callback is set; events arriving before
	    // setTextToSpeechCallbackListener are dropped.
	    @Override
	    public void onDone(String utteranceId) {
	        if(ttsCallback != null)
	        	ttsCallback.onDoneSpeech(utteranceId);
	    }

	    @Override
	    public void onError(String utteranceId) {
	    	if(ttsCallback != null)
	    		ttsCallback.onErrorSpeech(utteranceId);
	    }

	    @Override
	    public void onStart(String utteranceId) {
	    	if(ttsCallback != null)
	    		ttsCallback.onStartSpeech(utteranceId);
	    }
	};
	
	/**
	 * The callback is stored whatever the permission state, so it hears the engine once the
	 * permissions are granted.
	 */
	public void setTextToSpeechCallbackListener(TTSCallback callback){
		ttsCallback = callback;
	}
}
