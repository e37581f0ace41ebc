/*
 * Drives the plugin's controllers from a standalone Android activity. onCreate builds each
 * controller, attaches the fragment-based ones through the fragment manager, and routes each
 * Button in the layout to onClick. The activity also serves as the speech recognizer's listener:
 * startSpeechRecognition begins listening, and results arrive in onResults. Lifecycle callbacks
 * pass video state through the saved-instance bundle, release the audio recorder on stop and
 * destroy the recognizer on destroy.
 */
package com.lorvimex.androidplugin.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lorvimex.androidplugin.R;
import com.lorvimex.androidplugin.audiorecorder.MicRecorder;
import com.lorvimex.androidplugin.camera.CameraController;
import com.lorvimex.androidplugin.camera.CameraFragment;
import com.lorvimex.androidplugin.camera.CustomCameraController;
import com.lorvimex.androidplugin.contactinfo.ContactController;
import com.lorvimex.androidplugin.deviceinfo.DeviceInfoController;
import com.lorvimex.androidplugin.flashlight.Flashlight;
import com.lorvimex.androidplugin.gps.GPSController;
import com.lorvimex.androidplugin.image.ImageController;
import com.lorvimex.androidplugin.internetchecker.InternetChecker;
import com.lorvimex.androidplugin.shareintent.ShareIntentController;
import com.lorvimex.androidplugin.test.AlarmTest;
import com.lorvimex.androidplugin.test.DeviceInfoTest;
import com.lorvimex.androidplugin.test.LocalNotificationTest;
import com.lorvimex.androidplugin.test.SQLTest;
import com.lorvimex.androidplugin.test.SpeechRecognitionTest;
import com.lorvimex.androidplugin.time.TimeController;
import com.lorvimex.androidplugin.tts.TextToSpeechController;
import com.lorvimex.androidplugin.utils.IFinishCheckInternet;
import com.lorvimex.androidplugin.utils.Utils;
import com.lorvimex.androidplugin.vibrator.VibratorController;
import com.lorvimex.androidplugin.videoplayer.VideoPlayerController;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements RecognitionListener so that the recognizer created in onCreate reports to these
 * callbacks.
 */
public class MainActivity extends Activity implements RecognitionListener,
		View.OnClickListener, IFinishCheckInternet {

	private CameraController cameraController;

	private CameraFragment cameraFragment;

	private DeviceInfoController deviceInfoController;

	private DeviceInfoTest deviceInfoTest;

	private TextToSpeechController textToSpeechController;

	private MicRecorder audioRecorder;

	private ImageController imageController;

	private ShareIntentController shareIntentController;

	private VideoPlayerController videoPlayerController;

	private SpeechRecognizer speechRecognizer;

	private ContactController contactController;

	private SpeechRecognitionTest speechRecognitionTest;

	private TimeController timeController;

	private AlarmTest alarmTest;
	
	private Flashlight flashlight;

	private VibratorController vibratorController;
	
	private InternetChecker internetChecker;
	private CustomCameraController customCameraController;
	
	private Utils utils;
	private LocalNotificationTest localNotificationTest;
	private GPSController gpsController;
	
	private SQLTest sQLTest;
	private static final String TAG = "MainActivity";

	void showToastMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Looper.prepare gives this thread a looper, which the no-argument Handler constructor below
	 * requires.
	 */
	class LooperThread extends Thread {
		public Handler mHandler;

		@Override
		public void run() {
			Looper.prepare();

			deviceInfoController.getAdvertisingId();

			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
				}
			};

			Looper.myLooper().quit();

		}
	}

	/**
	 * Calls getAdvertisingId on whichever thread runs it, with no looper setup.
	 */
	class Task implements Runnable {
		@Override
		public void run() {
			deviceInfoController.getAdvertisingId();
		}
	}

	/**
	 * With external storage at /storage/emulated/0, the path becomes
	 * /storage/emulated/0/DCIM/test/coin.png.
	 */
	private void ShareIntent() {
		String imagePath = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/DCIM").toString() + "/test/coin.png";
		Log.d("Main", "ShareIntent imagePath " + imagePath);
		shareImage("MyImage", "very smile", imagePath);
	}

	private void flashLightOnOff() {
		flashlight.setFlashlightOn();
	}

	/**
	 * Switches on the utils flag, so repeated calls alternate between immersing and showing the
	 * system UI.
	 */
	private void immersiveMode() {
		if (!utils.isImmersiveMode) {
			utils.immerseMode(500);
		} else {
			utils.showSystemUI();
		}
	}

	private void playVideo() {
		videoPlayerController.startVideoPlayerIntent("kitkat");
	}

	private void showRatePopup() {
		utils.showRatePopup("rate me", "rate us please!", "com.example.ratedapp");
	}

	// toggles a single vibration
	private void vibrate() {
		// Both toggles read the same isVibrating flag. A running pattern is therefore stopped by
		// vibrate() as well, and the reverse.
		if (vibratorController.isVibrating) {
			vibratorController.stopVibrate();
		} else {
			vibratorController.vibrate(400L);
		}
	}

	// toggles a vibration pattern
	private void vibratePattern() {
		if (vibratorController.isVibrating) {
			vibratorController.stopVibrate();
		} else {
			vibratorController.vibratePattern(new long[] { 0L, 100L, 1000L });
		}
	}

	@Override
	public void onBeginningOfSpeech() {
		showToastMessage("[speech recognition]: onBeginningOfSpeech");
	}

	@Override
	public void onBufferReceived(byte[] buffer) {

	}

	/**
	 * Receives clicks from each Button that onCreate wires under uiHolder.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onEndOfSpeech() {

	}

	@Override
	public void onError(int error) {
		showToastMessage("[speech recognition]: onError");
		Log.d("[speech recognition]", "onError");
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
		showToastMessage("[speech recognition]: onEvent");
		Log.d("[speech recognition]", "onEvent");
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
		showToastMessage("[speech recognition]: onPartialResults");
		Log.d("[speech recognition]", "onPartialResults");
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
		showToastMessage("[speech recognition]: onReadyForSpeech");
		Log.d("[speech recognition]", "onReadyForSpeech");
	}

	@Override
	public void onResults(Bundle results) {
		// The list may be null or empty, and then nothing is shown or logged.
		ArrayList<String> data = results
				.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		if (data != null && !data.isEmpty()) {
			showToastMessage("[speech recognition got text]: " + data.get(0));
			// logs up to the first five results, as many as were returned
			StringBuilder log = new StringBuilder("onResults: ");
			// For results ["hi", "hey"], the log reads "onResults: [1]hi[2]: hey", with no
			// separator after the first index.
			for (int i = 0; i < data.size() && i < 5; i++) {
				log.append("[").append(i + 1).append(i == 0 ? "]" : "]: ")
						.append(data.get(i));
			}
			Log.d("[speech recognition]", log.toString());
		}
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

	@Override
	public void checkInternetComplete(boolean isAvailable) {

	}

	/**
	 * Controllers that are plain objects are built directly. Fragment controllers are added by
	 * separate commits, each of which only schedules the attach, so they are not yet attached when
	 * onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		sQLTest = new SQLTest(this);
		
		timeController = new TimeController(this);
		
		utils = new Utils(this);
		
		// Must come before the findViewById call below, which needs the inflated layout.
		setContentView(R.layout.activity_main);

		audioRecorder = new MicRecorder(this);
		audioRecorder.initAudioRecorder("androidplugin/audiomo/", "testko",
				false);

		shareIntentController = new ShareIntentController(this);
		videoPlayerController = new VideoPlayerController(this);
		speechRecognizer = SpeechRecognizer
				.createSpeechRecognizer(getApplicationContext());
		// Routes every recognition callback to this activity's listener methods.
		speechRecognizer.setRecognitionListener(this);

		cameraController = new CameraController();
		// Set before the fragment is added, so the folder name is in place before the fragment
		// attaches.
		cameraController.folderName = "TestingAUP";
		getFragmentManager().beginTransaction()
				.add(cameraController, "cameraController").commit();

		imageController = new ImageController();
		getFragmentManager().beginTransaction()
				.add(imageController, "imageController").commit();

		textToSpeechController = new TextToSpeechController();
		getFragmentManager().beginTransaction()
				.add(textToSpeechController, "textToSpeechController").commit();

		contactController = new ContactController();
		getFragmentManager().beginTransaction()
				.add(contactController, "contactController").commit();

		customCameraController = new CustomCameraController();
		getFragmentManager().beginTransaction()
				.add(customCameraController, "customCameraController").commit();
		// Constructed here but not passed to the fragment manager.
		cameraFragment = new CameraFragment();
		deviceInfoController = new DeviceInfoController();
		getFragmentManager().beginTransaction()
				.add(deviceInfoController, "deviceInfoController").commit();

		internetChecker = new InternetChecker();
		getFragmentManager().beginTransaction()
				.add(internetChecker, "internetChecker").commit();
	
		flashlight = new Flashlight();
		getFragmentManager().beginTransaction()
				.add(flashlight, "flashlight").commit();
		
		
		vibratorController = new VibratorController();
		getFragmentManager().beginTransaction()
		.add(vibratorController, "vibratorController").commit();
		
		
		Iterable<View> btns = Utils
				.getAllChildrenOfView(findViewById(R.id.uiHolder));
		// Only views that are Button instances get this activity as their click listener.
		for (View view : btns) {
			if (view instanceof Button) {
				view.setOnClickListener(this);
			}
		}
		speechRecognitionTest = new SpeechRecognitionTest(this);
		deviceInfoTest = new DeviceInfoTest(this);
		alarmTest = new AlarmTest(this);
		
		
		localNotificationTest = new LocalNotificationTest(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * maxResult caps how many alternatives the recognizer returns; onResults then logs at most
	 * five of them. Call only after onCreate has created the recognizer.
	 */
	public void startSpeechRecognition(int maxResult) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getClass()
				.getPackage().getName());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something!");

		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxResult);
		// Listening starts asynchronously; the toast and log below fire before any callback.
		speechRecognizer.startListening(intent);
		showToastMessage("[speech recognition]: startListening");
		Log.d("[speech recognition]", "startListening");
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);

		// The video player reads back the state that onSaveInstanceState stored in the same
		// bundle.
		videoPlayerController.resume(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Runs after super so that the player's state is added to the bundle the superclass has
		// filled.
		videoPlayerController.pause(savedInstanceState);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The audio recorder is released on every stop, so later use depends on its being set up
		// again.
		audioRecorder.releaseAudio();
	}

	@Override
	protected void onDestroy() {
		// The recognizer is destroyed before super.onDestroy, while the activity that listens to
		// it still exists.
		speechRecognizer.destroy();
		super.onDestroy();
	}

	public void ShowNotification() {

	}


	public void ScheduleNotification(int num) {
		for (int i = 0; i < num; i++) {
			int id = 1100 + 1 + i;
			int delay = (i * 2000);
		}

	}

	public void ScheduleNotification(int num, int repeat) {
		for (int i = 0; i < num; i++) {
			int id = 1100 + 1 + i;
			int delay = (i * 2000);
		}

	}
	
	
	public void shareURL(final String title, final String subtitle,
			final String url) {
		shareIntentController.shareURL(title, subtitle, url);
	}
	
	/**
	 * ShareIntent builds its image path and passes it here.
	 */
	public void shareImage(final String title, final String subtitle,
			final String imgPath) {
		shareIntentController.shareImage(title, subtitle, imgPath);
	}
}
