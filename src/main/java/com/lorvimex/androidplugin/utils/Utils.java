/*
 * Small services for the game, held in one object built around its activity. Volume calls go to an
 * AudioManagerController made in the constructor. Folder calls build paths under public external
 * storage, and dialogs, URLs and window modes act on the stored activity. At most one loading
 * dialog is tracked: each show replaces it and each hide clears it. isImmersiveMode follows
 * immerseMode and showSystemUI only, not fullScreenMode.
 */
package com.lorvimex.androidplugin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Utilities for the game's activity: music volume, folders, the always-finish setting, the network
 * state, native dialogs and the window's full-screen modes.
 */
public class Utils {

	/**
	 * Dialogs, settings, intents and window calls act on this activity, except where a method
	 * takes an activity of its own.
	 */
	private Activity activity;

	private AudioManagerController audioManagerController;

	private ProgressDialog progressDialog;

	/**
	 * Set true by immerseMode's delayed task and false by showSystemUI, so it can lag behind the
	 * window by that delay.
	 */
	public boolean isImmersiveMode = false;

	public Utils(Activity activity) {
		this.activity = activity;
		audioManagerController = new AudioManagerController(activity);
	}

	public void increaseMusicVolume() {
		audioManagerController.increaseMusicVolume();
	}

	public void decreaseMusicVolume() {
		audioManagerController.decreaseMusicVolume();
	}

	public void increaseMusicVolumeByValue(int val) {
		audioManagerController.increaseMusicVolumeByValue(val);
	}

	public void decreaseMusicVolumeByValue(int val) {
		audioManagerController.decreaseMusicVolumeByValue(val);
	}

	public void muteBeep() {
		audioManagerController.muteMusicStreamVolume();
	}

	public void unMuteBeep() {
		audioManagerController.unMuteMusicStreamVolume();
	}

	public String getDCIMPath() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
	}

	public String getPicturePath() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
	}

	/**
	 * Makes folderName under the external storage root (dir 0), DCIM (1) or Pictures (2).
	 * @return the folder's absolute path, or "" when it cannot be made
	 */
	public String createFolder(String folderName, int dir) {
		File parent;
		if (dir == 1) {
			parent = new File(getDCIMPath());
		} else if (dir == 2) {
			parent = new File(getPicturePath());
		} else {
			// Any dir other than 1 or 2, such as 0 or 5, falls to the storage root.
			parent = Environment.getExternalStorageDirectory();
		}
		File folder = new File(parent, folderName);
		// An existing folder returns its path without mkdirs, and mkdirs also makes missing
		// parents: "Shots" with dir 2 gives <Pictures>/Shots.
		if (folder.isDirectory() || folder.mkdirs()) {
			return folder.getAbsolutePath();
		}
		return "";
	}

	public int getAlwaysFinishActivity() {
		// A setting that was never written reads as 0.
		return Settings.System.getInt(activity.getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
	}

	public void setAlwaysFinishAcitivity(int val) {
		// Writes a system-wide setting, not one scoped to this app.
		Settings.System.putInt(activity.getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, val);
	}

	/**
	 * Runs on the UI thread, so it asks only whether the active network is connected.
	 */
	public boolean hasActiveInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active, which the null test turns into
		// false.
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}

	public void showNativeLoading(Activity activity, String message, boolean isCancelable) {
		// Dismisses any earlier dialog first, so repeated calls never leave an untracked dialog on
		// screen.
		hideNativeLoading();
		// Built on the activity passed in, not the stored one.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(isCancelable);
		progressDialog.show();
	}

	public void hideNativeLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so that a second hide does nothing.
			progressDialog = null;
		}
	}

	public void showNativePopup(String title, String message) {
		// The OK button has no listener; it only closes the dialog.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public void showRatePopup(String title, String message, final String url) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the url with the stored activity only when OK is tapped; cancel
						// just closes the dialog.
						openUrl(activity, url);
					}
				})
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	public void openUrl(Activity activity, String url) {
		// The parsed Uri's scheme picks the app that opens it, such as a browser for an http link.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * After delayMillis, immersive sticky full screen on the window's decor view.
	 */
	public void immerseMode(int delayMillis) {
		// Posted to the main looper so the window change runs on the UI thread from any caller; a
		// delay of 0 still runs it later, not inline.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// Sticky immersive hides the status and navigation bars, which a swipe shows only
				// briefly, while the layout flags size the content as if the bars were gone.
				activity.getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
				isImmersiveMode = true;
			}
		}, delayMillis);
	}

	public void showSystemUI() {
		// Leaving only LAYOUT_STABLE clears the hide and immersive flags, so both bars show again.
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		isImmersiveMode = false;
	}

	/**
	 * No title and full-screen window flags; call it before setContentView.
	 */
	public void fullScreenMode() {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// FLAG_FULLSCREEN as both value and mask sets only that bit and leaves the other window
		// flags as they were.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Every view under the given one, depth first.
	 */
	public static Iterable<View> getAllChildrenOfView(View view) {
		List<View> children = new ArrayList<View>();
		// A view that is not a group gives an empty list; the given view itself is never included.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				children.add(child);
				// Each child comes before its own descendants: for A holding B and D, with B
				// holding C, the order is B, C, D.
				for (View grandChild : getAllChildrenOfView(child)) {
					children.add(grandChild);
				}
			}
		}
		return children;
	}
}
