/*
 * Exposes static entry points that a Unity script calls to drive a SpeechController fragment
 * attached to the current Unity activity. The constructor stores UnityPlayer.currentActivity and
 * init() creates and attaches the controller, so both must run before any other call; otherwise
 * those calls dereference a null activity or controller. Each method posts its work to the UI
 * thread with runOnUiThread, so calls made from another thread queue up and run in the order they
 * were made. Only checkSpeechRecognizer returns a value, and it waits on a FutureTask for it.
 * Recognition results come back through the ISpeech listener, not as return values.
 */
package com.lorvimex.androidplugin.speech;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class SpeechPlugin {
	/**
	 * Shared by every static method; only init() sets it, and each further init() replaces it with
	 * a fresh fragment.
	 */
	private static SpeechController speechController;
	/**
	 * Written by each constructor call, so the static methods use the activity that was current at
	 * the last construction.
	 */
	private static Activity activity;
	/**
	 * Starts true, so init and setter toasts show until SetDebug(0) runs; each start call and
	 * checkSupport pass it on to the controller.
	 */
	private static boolean isDebug = true;
	
	public SpeechPlugin(){
		activity = UnityPlayer.currentActivity;
	}
	/////////////////////////////////////////////
	///Public Function(open to unity)		///
	///////////////////////////////////////
	/**
	 * 設定 isDebug
	 * @param val 0 = false, else = true
	 */
	public static void SetDebug(int val){
		// The flag changes on the UI thread, so calls posted earlier still see the old value; for
		// example, SetDebug(2) enables debug and shows a toast, while SetDebug(0) disables it
		// without one.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(val == 0){
					isDebug = false;
				}else{
					isDebug = true;
					Toast.makeText(activity, "[SpeechPlugin] enable debug "+val, Toast.LENGTH_SHORT).show();
				}
			}	
		});
	}
	
	/**
	 * 建立 SpeechController 並加入 Activity
	 */
	public static void init(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Constructed inside the runnable so the fragment transaction below runs on the UI
				// thread.
				speechController = new SpeechController();
				// The commit is executed at once, so the fragment is attached and has created its
				// recognizer in onActivityCreated before the next call runs.
				activity.getFragmentManager().beginTransaction().add(speechController, "speechController").commit();
				activity.getFragmentManager().executePendingTransactions();
				if(isDebug)
					Toast.makeText(activity, "[SpeechPlugin] init", Toast.LENGTH_SHORT).show();
			}	
		});
	}
	
	/**
	 * 設定呼叫的套件名稱，未設定時使用 Activity 類別的套件名稱
	 * @param val 套件名稱
	 */
	public static void setCallingPackage(final String val){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				speechController.setCallingPackage(val);
				if(isDebug)
					Toast.makeText(activity, "[SpeechPlugin] setCallingPackage "+val, Toast.LENGTH_SHORT).show();
			}	
		});
	}
	
	/**
	 * 啟用 離線聽寫
	 * @param val
	 */
	public static void enableOffline(final boolean val){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				speechController.setOffline(val);
				if(isDebug)
					Toast.makeText(activity, "[SpeechPlugin] enableOffline "+val, Toast.LENGTH_SHORT).show();
			}	
		});
	}
	/**
	 * 啟動 顯示Modal
	 * @param val
	 */
	public static void enableModal(final boolean val){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				speechController.setModal(val);
				if(isDebug)
					Toast.makeText(activity, "www.app-mirror.example"+val, Toast.LENGTH_SHORT).show();
			}	
		});
	}
	
	/**
	 * 啟用 部分結果（也就是手機錄音，邊講邊分析給)
	 * 需要自己監聽 OnPartialResults
	 * @param val
	 */
	public static void enablePartialResult(final boolean val){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				speechController.setPartialResult(val);
				if(isDebug)
					Toast.makeText(activity, "[SpeechPlugin] enablePartialResult "+val, Toast.LENGTH_SHORT).show();
			}	
		});
	}
	
	
	/**
	 * 註冊事件監聽
	 * @param ispeech
	 */
	public static void setSpeechEventListener(final ISpeech ispeech){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Stored by the controller whatever the permission state.
				speechController.setSpeechEventListener(ispeech);
				if(isDebug)
					Toast.makeText(activity, "[SpeechPlugin] setSpeechEventListener", Toast.LENGTH_SHORT).show();
			}	
		});
	}
	
	/**
	 * 取消聽寫
	 */
	public static void cancel() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Like the other controller calls, this does nothing when the controller's
				// permission check fails, apart from requesting the missing permissions.
				speechController.cancel();
				if(isDebug)
					Toast.makeText(activity, "[SpeechPlugin] cancel", Toast.LENGTH_SHORT).show();
			}	
		});
	}
	
	/**
	 * 終止聽寫(但繼續分析出結果)
	 */
	public static void stopListening() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				speechController.stopListening();
				if(isDebug)
					Toast.makeText(activity, "[SpeechPlugin] removeListener", Toast.LENGTH_SHORT).show();
			}	
		});
	}
	
	/**
	 * 終止聽寫輸入(跳出聽寫視窗)並且取消聽寫(不出現文字結果)
	 */
	public static void stopCancel() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				speechController.stopCancel();
				if(isDebug)
					Toast.makeText(activity, "[SpeechPlugin] stopCancel", Toast.LENGTH_SHORT).show();
			}	
		});
	}
	
	/**
	 * 檢查是否有可用的語音辨識服務
	 * @return 是否可用
	 */
	public static boolean checkSpeechRecognizer() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug)
					Toast.makeText(activity, "[SpeechPlugin] checking SpeechRecognizer...", Toast.LENGTH_SHORT).show();
			}	
		});

		boolean result = false;
		// Wraps checkSupport so that it runs on the UI thread, where the controller's permission
		// check and activity access take place.
		FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return speechController.checkSupport(isDebug);
			}
		});
		
		// Called from the UI thread, runOnUiThread runs the task at once; called from another
		// thread, the task is queued behind the debug toast posted above.
		activity.runOnUiThread(task);
		
		try {
			// Blocks the calling thread until the UI thread has run the task; on interruption, or
			// when checkSupport throws, result keeps its initial false.
			result = task.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		// False can also mean permissions were missing: checkSupport then requests them and
		// reports false, so a caller can retry once they are granted.
		return result;
	}
	
	/**
	 * Asks the system for language details; the supported languages are reported
	 * to the listener without invoking the speech recognition activity.
	 */
	public static void checkLanguageDetails(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				speechController.checkLanguageDetails();
				if(isDebug)
					Toast.makeText(activity, "[SpeechPlugin] checkLanguageDetails", Toast.LENGTH_SHORT).show();
			}	
		});
	}
	
	/**
	 * 開始聽寫
	 */
	public static void startListening(final int numberOfResults){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The debug flag is handed over with each start, so the controller's debug toasts
				// follow whatever SetDebug set before the start ran.
				speechController.startListening(numberOfResults, isDebug);
				if(isDebug)
					Toast.makeText(activity, "[SpeechPlugin] startListening", Toast.LENGTH_SHORT).show();
			}	
		});
	}
	
	/**
	 *  設定偏好語系
	 * @param numberOfResults 結果數量
	 * @param extraLanguage "en-US"
	 */
	public static void startListeningWithExtraLanguage(final int numberOfResults, final String extraLanguage){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				speechController.startListeningWithExtraLanguage(numberOfResults, extraLanguage, isDebug);
				if(isDebug)
					Toast.makeText(activity, "[SpeechPlugin] startListeningWithExtraLanguage", Toast.LENGTH_SHORT).show();
			}	
		});
	}
	
	/**
	 *  設定語音長度與靜音等待時間
	 * @param numberOfResults 結果數量
	 * @param minimumSpeechLength 最小語音長度(毫秒)
	 * @param speechWaitingTime 靜音多久視為結束，並把結果顯示(毫秒)
	 */
	public static void startListeningWithExtraSetting(final int numberOfResults, final int minimumSpeechLength, final int speechWaitingTime){
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Both durations are in milliseconds and go to the recognizer unchanged; no range
				// check is made on either value.
				speechController.startListeningWithExtraSetting(numberOfResults, minimumSpeechLength, speechWaitingTime, isDebug);
				if(isDebug)
					Toast.makeText(activity, "[SpeechPlugin] startListening", Toast.LENGTH_SHORT).show();
			}	
		});
	}
	
	/**
	 * Like startListeningWithExtraLanguage, and additionally passes the language
	 * as additional language extra.
	 * @param numberOfResults
	 * @param extraLanguage
	 */
	public static void startListeningWithHackExtraLanguage(final int numberOfResults, final String extraLanguage){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Adds the language as an additional-languages array on top of the extras that
				// startListeningWithExtraLanguage sets.
				speechController.startListeningWithHackExtraLanguage(numberOfResults, extraLanguage, isDebug);
				if(isDebug)
					Toast.makeText(activity, "[SpeechPlugin] startListeningWithExtraLanguage", Toast.LENGTH_SHORT).show();
			}	
		});
	}
	

	/**
	 * 銷毀
	 */
	public static void destroySpeechController(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Stops and destroys the recognizer, but the fragment stays attached and the field
				// still points at it.
				speechController.destroySpeechController();
				if(isDebug)
					Toast.makeText(activity, "[SpeechPlugin] destroySpeechController", Toast.LENGTH_SHORT).show();
			}	
		});
	}
}
