/*
 * Exposes GPS controls and readings to Unity as static calls, and all controller work runs on the
 * Android UI thread. The constructor stores UnityPlayer.currentActivity in a static field, so an
 * instance must be created before any static method runs. initGPS builds the shared GPSController
 * that every other method uses. runOnUiThread posts in order, so calls made from one thread after
 * initGPS find the controller already built. Commands post a runnable and return at once, while
 * getters wrap the controller call in a FutureTask, post it and block on its result, returning
 * false, 0 or an empty string if the task throws.
 */
package com.lorvimex.androidplugin.gps;

import android.app.Activity;
import android.location.Location;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class GPSPlugin
{
	public static final String TAG = "GPSPlugin";
	/**
	 * Read and written only inside UI-thread runnables, so later posted work sees the value set by
	 * SetDebug.
	 */
	private static boolean isDebug = true;
	public GPSPlugin()
	{
		activity = UnityPlayer.currentActivity;
	};


	/**
	 * Any nonzero value turns debug toasts on and shows one with the value, e.g. SetDebug(2) shows
	 * "[GPSPlugin] enable debug 2"; only 0 turns them off.
	 */
	public static void SetDebug (final int val)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(val==0)
					isDebug = false;
				else
				{
					isDebug = true;
					Toast.makeText(activity,"[GPSPlugin] enable debug "+val,Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// check if GPS is enabled
	public static boolean checkGPS()
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug)
					Toast.makeText(activity,"checking GPS...",Toast.LENGTH_SHORT).show();
			}
		});
		// The controller call runs on the UI thread while future.get() below blocks the caller
		// until it finishes; when called from the UI thread itself, runOnUiThread runs the task at
		// once, so get() returns without waiting.
		FutureTask<Boolean> future = new FutureTask<Boolean>(new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				return gpsController.checkEnable();
			}
		});
		activity.runOnUiThread(future);
		// Returned when the task throws, for example a NullPointerException because gpsController
		// is still null before initGPS has run, which get() wraps in ExecutionException.
		boolean enable = false;
		try {
			enable = future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return enable;
	}

	public static double getAltitude()
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug)
					Toast.makeText(activity,"getAltitude",Toast.LENGTH_SHORT).show();
			}
		});
		FutureTask<Double> future = new FutureTask<Double>(new Callable<Double>() {
			@Override
			public Double call() throws Exception {
				return gpsController.getAltitude();
			}
		});
		activity.runOnUiThread(future);
		// Same fallback rule as checkGPS: an interrupted wait or a throwing controller call leaves
		// 0.
		double altitude = 0d;
		try {
			altitude = future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return altitude;
	}

	public static float getBearing()
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug)
					Toast.makeText(activity,"getBearing",Toast.LENGTH_SHORT).show();
			}
		});
		FutureTask<Float> future = new FutureTask<Float>(new Callable<Float>() {
			@Override
			public Float call() throws Exception {
				return gpsController.getBearing();
			}
		});
		activity.runOnUiThread(future);
		float bearing = 0f;
		try {
			bearing = future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return bearing;
	}

	public static double getLatitude()
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug)
					Toast.makeText(activity,"getLatitude",Toast.LENGTH_SHORT).show();
			}
		});
		FutureTask<Double> future = new FutureTask<Double>(new Callable<Double>() {
			@Override
			public Double call() throws Exception {
				return gpsController.getLatitude();
			}
		});
		activity.runOnUiThread(future);
		double latitude = 0d;
		try {
			latitude = future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return latitude;
	}

	public static String getLocation()
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug)
					Toast.makeText(activity,"getting Location",Toast.LENGTH_SHORT).show();
			}
		});
		FutureTask<String> future = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				// The true argument goes to the controller unchanged; any exception here, such as
				// from a null location, makes the caller return an empty string.
				Location location = gpsController.getLocation(true);
				// Builds five comma-separated fields in the order latitude, longitude, speed,
				// altitude, bearing, e.g. "52.5,13.4,0.0,34.0,0.0"; speed and bearing are floats
				// widened to double, so 1.1f prints as 1.100000023841858.
				return Double.toString(location.getLatitude())+","+Double.toString(location.getLongitude())+","+
						Double.toString(location.getSpeed())+","+Double.toString(location.getAltitude())+","+
						Double.toString(location.getBearing());
			}
		});
		activity.runOnUiThread(future);
		String loc = "";
		try {
			loc = future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return loc;
	}

	public static double getLongitude()
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug)
					Toast.makeText(activity,"getLongitude",Toast.LENGTH_SHORT).show();
			}
		});
		FutureTask<Double> future = new FutureTask<Double>(new Callable<Double>() {
			@Override
			public Double call() throws Exception {
				return gpsController.getLongitude();
			}
		});
		activity.runOnUiThread(future);
		double longitude = 0d;
		try {
			longitude = future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return longitude;
	}

	public static float getSpeed()
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug)
					Toast.makeText(activity,"getSpeed",Toast.LENGTH_SHORT).show();
			}
		});
		FutureTask<Float> future = new FutureTask<Float>(new Callable<Float>() {
			@Override
			public Float call() throws Exception {
				return gpsController.getSpeed();
			}
		});
		activity.runOnUiThread(future);
		float speed = 0f;
		try {
			speed = future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return speed;
	}

	// should init GPS at first before open GPS setting
	public static void initGPS(final long updateInterval, final long minimumMeterChangeForUpdate)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each call builds a new controller and replaces the shared one that all later
				// calls use.
				gpsController = new GPSController(activity);
				// isDebug is read when this runnable runs, so a SetDebug posted earlier has
				// already taken effect.
				gpsController.init(isDebug,updateInterval, minimumMeterChangeForUpdate);
				if (isDebug)
					Toast.makeText(activity,"initGPS",Toast.LENGTH_SHORT).show();
			}
		});

	}

	public static void setLocationChangeListener(final IGPS igpsListener)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Needs initGPS to be posted first; otherwise gpsController is still null when
				// this runs.
				gpsController.setLocationChangeListener(igpsListener);
				if (isDebug)
					Toast.makeText(activity,"GPSPlugin setLocationChangeListener",Toast.LENGTH_SHORT).show();
			}
		});
	}

	// show warning alert if GPS is disable and should open GPS setting
	public static void showGPSAlert(final String alertTitle, final String alertMessageTitle, final String buttonYesTitle,
									final String buttonNoTitle)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gpsController.buildAlertMessageNoGps(alertTitle,alertMessageTitle,buttonYesTitle, buttonNoTitle);
				if (isDebug)
					Toast.makeText(activity,"openGPSOption",Toast.LENGTH_SHORT).show();
			}
		});
	}

	// start & stop GPS
	public static void startGPS()
	{
		// Like the other commands, this returns before the controller acts and relies on initGPS
		// having run first on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gpsController.startGPS();
				if (isDebug)
					Toast.makeText(activity,"startGPS",Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void stopGPS()
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gpsController.stopUsingGPS();
				if (isDebug)
					Toast.makeText(activity,"stopGPS",Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Null until the initGPS runnable runs; it is only touched on the UI thread.
	 */
	private static GPSController gpsController = null;
	/**
	 * Set only by the constructor, and every static method dereferences it directly.
	 */
	private static Activity activity;
}
