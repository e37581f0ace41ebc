package com.lorvimex.androidplugin.tts;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Static bridge for Unity calls. Every method posts its work to the UI thread through the stored
 * activity. That activity is set only by the constructor, so one instance must be created before
 * any static method is called.
 */
public class TextToSpeechPlugin{

	private static boolean isDebug = true;
    //reference to the current unity activity
    private static Activity activity;
    //reference to the wrapper controller for Native Text To speech service
    private static TextToSpeechController textToSpeechController;

    /**
     * Captures Unity's current activity into the static field. A later instance overwrites it for
     * every static method.
     */
    public TextToSpeechPlugin(){
        activity = UnityPlayer.currentActivity;
    }

    /**
     * Zero turns debug off and any other value turns it on. Posting this to the UI thread keeps it
     * in order with the calls queued before and after it.
     */
    public static void SetDebug(final int val){
    	activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if(val == 0) isDebug = false;
            	else {
            		isDebug = true;
            		Toast.makeText(activity, "[TextToSpeechPlugin] enable debug "+val, Toast.LENGTH_SHORT).show();
            	}
            }
        });
    }
    /**
     * Call checkTTSData() on the Text To Speech Controller wrapper
     */
    public static void checkTTSData(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.checkTTSData();
                if(isDebug){
    				Toast.makeText(activity, "[TextToSpeechPlugin] checkTTSData", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Call checkTTSActivity() on the Text To Speech Controller wrapper
     * @return true if there is an activity for Native Text To speech service available
     */
    public static boolean checkTTSDataActivity(){

        // This is posted before the query below, so it runs ahead of it in the UI queue.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug){
    				Toast.makeText(activity, "check tts data activity if available ...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The controller is queried on the UI thread while the calling thread blocks in get()
        // until the task has run. If the caller is already on the UI thread, runOnUiThread runs
        // the task at once, so get() does not wait.
        FutureTask<Boolean> futureTask = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return textToSpeechController.checkTTSActivity();
            }
        });
        boolean toReturn = false;
        activity.runOnUiThread(futureTask);
        try {
            // If the wait is interrupted or the controller throws, this method returns false.
            toReturn = futureTask.get().booleanValue();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Call getAvailableLocale() on the Text To Speech Controller wrapper
     */
    public static void getAvailableLocale(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.getAvailableLocale();
                if(isDebug){
    				Toast.makeText(activity, "[TextToSpeechPlugin] get Available Locale: ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Initialize the wrapper for the Text To Speech Controller
     */
    public static void init(){
        // The controller field is assigned only when this runnable runs. Calls made afterwards are
        // queued behind it on the same UI thread, so they see the new controller. The fragment is
        // added under the tag "textToSpeechController".
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController = new TextToSpeechController();
                FragmentManager fm = activity.getFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.add(textToSpeechController, "textToSpeechController");
                fragmentTransaction.commit();
                // Executed at once, so the controller is attached before the next call runs.
                fm.executePendingTransactions();
                if(isDebug){
    				Toast.makeText(activity, "[TextToSpeechPlugin] initTextToSpeech", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Call isSpeaking() on the Text To Speech Controller wrapper
     * @return true if the Text To Speech is still running
     */
    public static boolean isSpeaking(){

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isDebug){
    				Toast.makeText(activity, "check isSpeaking ...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same blocking UI-thread query as checkTTSDataActivity. Interruption or a controller
        // exception yields false.
        FutureTask<Boolean> futureTask = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return textToSpeechController.isSpeaking();
            }
        });
        boolean toReturn = false;
        activity.runOnUiThread(futureTask);
        try {
            toReturn = futureTask.get().booleanValue();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Call registerBroadcastEvent() on the Text To Speech Controller wrapper
     */
    public static void registerBroadcastEvent(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.registerBroadcastEvent();
                if(isDebug){
    				Toast.makeText(activity, "[TextToSpeechPlugin] registerBroadcastEvent", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Call setLocale(int countryID)on the Text To Speech Controller wrapper
     * @param countrID ID of the country in the Locale enumerator
     */
    public static void setLocale(final int countrID){
        // The id is passed through unchanged; its meaning is decided by the controller.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.setLocale(countrID);
                if(isDebug){
    				Toast.makeText(activity, "[TextToSpeechPlugin] setLocale: "+countrID, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Call setLocaleByCountry(String localeCountry) on the Text To Speech Controller wrapper
     * @param localeCountry iso2 country name
     */
    public static void setLocaleByCountry(final String localeCountry){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.setLocaleByCountry(localeCountry);
                if(isDebug){
    				Toast.makeText(activity, "[TextToSpeechPlugin] set Locale By Country: ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Call setPitch(float pitch) on the Text To Speech Controller wrapper
     * @param pitch set the pitch of the voice
     */
    public static void setPitch(final  float pitch){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.setPitch(pitch);
                if(isDebug){
    				Toast.makeText(activity, "[TextToSpeechPlugin] setPitch: "+pitch, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Call setSpeechRate(float speechRate) on the Text To Speech Controller wrapper
     * @param speechRate set the speech rate
     */
    public static void setSpeechRate(final float speechRate){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.setSpeechRate(speechRate);
                if(isDebug){
    				Toast.makeText(activity, "[TextToSpeechPlugin] setSpeechRate: "+speechRate, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * set the listener which should be called when the state of the Native Text To Speech has changed
     * @param ttsCallback
     */
    public static void setTextToSpeechCallbackListener(final TTSCallback ttsCallback){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.setTextToSpeechCallbackListener(ttsCallback);
                if(isDebug){
    				Toast.makeText(activity, "[TextToSpeechPlugin] setTextToSpeechCallbackListener: ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Call Shutdown() on the Text To Speech Controller wrapper
     */
    public static void shutDownTextToSpeechService(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The controller field is not cleared here, so later calls still reach the same
                // controller object.
                textToSpeechController.Shutdown();
                if(isDebug){
    				Toast.makeText(activity, "[TextToSpeechPlugin] shutDownTextToSpeechService", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Call speak() on the Text To Speech Controller wrapper
     * @param whatToSay a text that should be speech
     * @param utteranceId a unique identifier which should be passed with the callbacks
     */
    public static void speakOut(final String whatToSay, final String utteranceId){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The utterance id is forwarded as is. Callers rely on it to match later callbacks
                // to this utterance.
                textToSpeechController.speak(whatToSay,utteranceId);
                if(isDebug){
    				Toast.makeText(activity, "[TextToSpeechPlugin] SpeakOut: "+whatToSay+" utteranceId: "+utteranceId, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Call stop() on the Created Text To Speech Controller wrapper
     */
    public static void stop(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.stop();
                if(isDebug){
    				Toast.makeText(activity, "[TextToSpeechPlugin] stop: ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Call unregisterBroadcastEvent() on the Text To Speech Controller wrapper
     */
    public static void unregisterBroadcastEvent(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textToSpeechController.unregisterBroadcastEvent();
                if(isDebug){
    				Toast.makeText(activity, "[TextToSpeechPlugin] unregisterBroadcastEvent", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
