/*
 * Gives Unity static methods that hand share requests to a ShareIntentController on the UI thread.
 * The constructor sets the activity and creates the controller, so it must run before any static
 * call. shareImage and shareUrl post the controller call followed by an optional debug toast, and
 * both return immediately.
 */
package com.lorvimex.androidplugin.shareintent;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class ShareIntentPlugin {
	/**
	 * Shared by all static methods. SetDebug changes it on the UI thread, which is also where the
	 * share toasts read it.
	 */
	static private boolean isDebug =true;
	static private Activity activity;
	static private ShareIntentController shareIntentController;
	
	
	/**
	 * default constructor
	 */
	public ShareIntentPlugin(){
		activity = UnityPlayer.currentActivity;
		shareIntentController = new ShareIntentController(activity);
	}

	/**
	 * 0 disable, others enable
	 * @param val
	 */
	static public void SetDebug(final int val){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(val == 0){
					isDebug  = false;
				}else{
					isDebug = true;
					Toast.makeText(activity, "[ShareIntentPlugin] enable debug "+val,Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
	}
	
	static public void shareImage(final String subject,final String  subjectContent,final String path){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				 shareIntentController.shareImage(subject,subjectContent,path);	
				 if(isDebug)Toast.makeText(activity, "[ShareIntentPlugin] start sharing image intent subject"+subject+" subjectContent  "+subjectContent+" path "+path,Toast.LENGTH_SHORT).show();				
			}
		});
	}
	
	static public void shareUrl(final String subject,final String  subjectContent,final String url){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				 shareIntentController.shareURL(subject,subjectContent,url);	
				 if(isDebug)Toast.makeText(activity, "[ShareIntentPlugin] start sharing image intent subject"+subject+" subjectContent  "+subjectContent+" url "+url,Toast.LENGTH_SHORT).show();				
			}
		});
	}
}
