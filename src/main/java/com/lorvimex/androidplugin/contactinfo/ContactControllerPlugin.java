/*
 * Exposes contact operations as static calls for a Unity script, forwarding each one to a
 * ContactController fragment on the activity's UI thread. The constructor stores
 * UnityPlayer.currentActivity in a static field that every method reads, so an instance must be
 * created first; init then attaches the fragment that the other calls use. While isDebug is set,
 * each call also shows a short toast naming itself.
 */
package com.lorvimex.androidplugin.contactinfo;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class ContactControllerPlugin {
	/**
	 * Shared by all instances; each new ContactControllerPlugin overwrites it with the current
	 * Unity activity.
	 */
	private static Activity activity;
	private static ContactController contactController;

	/**
	 * Starts true, so toasts appear until SetDebug(0) is called.
	 */
	private static boolean isDebug = true;

	public ContactControllerPlugin() {
		activity = UnityPlayer.currentActivity;
	}

	/**
	 * Any nonzero value turns debug on: SetDebug(2) enables it and shows a toast ending in 2, and
	 * only 0 turns it off.
	 */
	public static void SetDebug(final int val) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (val == 0) {
					isDebug = false;
				} else {
					isDebug = true;
					Toast.makeText(activity, "[ContactControllerPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	public static void destroyLoader() {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				contactController.destroyLoader();
				if (isDebug) {
					Toast.makeText(activity, "[ContactControllerPlugin] destroyLoader", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	public static void getContact() {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				contactController.getContactsTask();
				if (isDebug) {
					Toast.makeText(activity, "[ContactControllerPlugin] getContact", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * Must run before getContact, destroyLoader and setContactCallbackListener, because they all
	 * use contactController. The commit is executed at once, so calls made right after init see
	 * the fragment attached.
	 */
	public static void init() {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				contactController = new ContactController();
				activity.getFragmentManager().beginTransaction().add(contactController, "contactController").commit();
				activity.getFragmentManager().executePendingTransactions();
				if (isDebug) {
					Toast.makeText(activity, "[ContactControllerPlugin] Init", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	public static void setContactCallbackListener(final IContactCallback iContactCallback) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				contactController.setContactControllerCallbackListener(iContactCallback);
				if (isDebug) {
					Toast.makeText(activity, "[ContactControllerPlugin] setContactControllerCallbackListener", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
