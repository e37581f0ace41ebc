/*
 * Exposes Wi-Fi and network queries to Unity as static calls that a non-UI thread can make and
 * then block on until it gets the answer. Each query posts an optional debug toast, then wraps the
 * matching InternetChecker call in a FutureTask. The task is run on the activity's UI thread, and
 * the caller waits on get(). The static activity, internetChecker and isDebug are shared by all
 * calls. The order is: construct an instance, then init(), then any query or event method.
 */
package com.lorvimex.androidplugin.internetchecker;

import android.app.Activity;
import android.app.Fragment;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Only the constructor needs an instance, because it captures the activity that every static
 * method uses. An instance must therefore exist before any static method is called.
 */
public class InternetPlugin extends Fragment {
	public static final String TAG = "InternetPlugin";
	/**
	 * Assigned only inside init's UI-thread runnable. runOnUiThread posts runnables in the order
	 * they are called, so a call made after init from the same thread runs after the checker is
	 * created and attached.
	 */
	private static InternetChecker internetChecker;
	private static Activity activity;
	/**
	 * This flag is read and written only inside runnables posted to the UI thread. It starts true,
	 * so the debug toasts are shown until SetDebug(0) is called.
	 */
	private static boolean isDebug = true; 

	public InternetPlugin()
	{
		// Taken from Unity's current activity when the object is constructed; every later toast
		// and UI-thread post goes through it.
		activity = UnityPlayer.currentActivity;
	}

	/**
	 * Zero turns the toasts off silently. Any other value turns them on and shows that value; for
	 * example, SetDebug(3) toasts "enable debug 3". The change is applied on the UI thread, so it
	 * takes effect in the order it was posted.
	 */
	public static void SetDebug(final int val)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(val == 0)
				{
					isDebug = false;
				}
				else
				{
					isDebug = true;
					Toast.makeText(activity, "[InternetPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	/**
	 * Returns the checker's answer as computed on the UI thread. If the wait is interrupted or the
	 * call throws, the exception is printed and false is returned.
	 */
	public static boolean checkInternet() {
		Boolean netAvailable = false;
		// The toast is posted before the task, so when called off the UI thread it is queued ahead
		// of the check.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isDebug)
				{
					Toast.makeText(activity, "[InternetPlugin] checking internet...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		Callable<Boolean> callable = new Callable<Boolean>()
		{
		    @Override
		    public Boolean call() throws Exception
		    {
		         // Synchronous call in the UI thread
		    	return internetChecker.checkInternet();
		    }
		};
			
		
		FutureTask<Boolean> task = new FutureTask<Boolean>(callable);
	
		
		// From the UI thread, runOnUiThread runs the task at once, so the get() below returns
		// without waiting. From any other thread, the task is queued and get() blocks until the UI
		// thread has run it.
		activity.runOnUiThread(task);
		try
		{
		    // An ExecutionException wraps whatever the checker threw; either exception leaves the
		    // initial value as the result.
		    netAvailable = task.get();
		}
		catch (InterruptedException e)
		{
		    e.printStackTrace();
		}
		catch (ExecutionException e)
		{
		    e.printStackTrace();
		}
		return netAvailable;
	}

	/**
	 * Same blocking pattern as checkInternet; the empty string is returned when the task fails or
	 * the wait is interrupted.
	 */
	public static String getWifiBSSID() {
		String _value = "";
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isDebug)
				{
					Toast.makeText(activity, "getting wifi BSSID...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		Callable<String> callable = new Callable<String>()
		{
		    @Override
		    public String call() throws Exception
		    {
		         // Synchronous call in the UI thread
		    	return internetChecker.getWifiBSSID();
		    }
		};
			
		
		FutureTask<String> task = new FutureTask<String>(callable);

		activity.runOnUiThread(task);
		try
		{
		    _value = task.get();
		}
		catch (InterruptedException e)
		{
		    e.printStackTrace();
		}
		catch (ExecutionException e)
		{
		    e.printStackTrace();
		}
		return _value;
	}

	/**
	 * Blocks for the checker's IP string, or returns "" on failure.
	 */
	public static String getWifiIP() {
		String _value = "";
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isDebug)
				{
					Toast.makeText(activity, "getting wifi ip...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		Callable<String> callable = new Callable<String>()
		{
		    @Override
		    public String call() throws Exception
		    {
		         // Synchronous call in the UI thread
		    	return internetChecker.getWifiIP();
		    }
		};
			
		
		FutureTask<String> task = new FutureTask<String>(callable);

		activity.runOnUiThread(task);
		try
		{
		    _value = task.get();
		}
		catch (InterruptedException e)
		{
		    e.printStackTrace();
		}
		catch (ExecutionException e)
		{
		    e.printStackTrace();
		}
		return _value;
	}

	/**
	 * Blocks for the checker's RSSI string, or returns "" on failure.
	 */
	public static String getWifiRssi() {
		String _value = "";
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isDebug)
				{
					Toast.makeText(activity, "getting wifi Rssi...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		Callable<String> callable = new Callable<String>()
		{
		    @Override
		    public String call() throws Exception
		    {
		         // Synchronous call in the UI thread
		    	return internetChecker.getWifiRssi();
		    }
		};
			
		
		FutureTask<String> task = new FutureTask<String>(callable);

		activity.runOnUiThread(task);
		try
		{
		    _value = task.get();
		}
		catch (InterruptedException e)
		{
		    e.printStackTrace();
		}
		catch (ExecutionException e)
		{
		    e.printStackTrace();
		}
		return _value;
	}

	/**
	 * Blocks for the checker's SSID string, or returns "" on failure.
	 */
	public static String getWifiSSID() {
		String _value = "";
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isDebug)
				{
					Toast.makeText(activity, "getting wifi ssid...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		Callable<String> callable = new Callable<String>()
		{
		    @Override
		    public String call() throws Exception
		    {
		         // Synchronous call in the UI thread
		    	return internetChecker.getWifiSSID();
		    }
		};
			
		
		FutureTask<String> task = new FutureTask<String>(callable);

		activity.runOnUiThread(task);
		try
		{
		    _value = task.get();
		}
		catch (InterruptedException e)
		{
		    e.printStackTrace();
		}
		catch (ExecutionException e)
		{
		    e.printStackTrace();
		}
		return _value;
	}

	/**
	 * Blocks for the checker's speed string, or returns "" on failure.
	 */
	public static String getWifiSpeed() {
		String _value = "";
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isDebug)
				{
					Toast.makeText(activity, "getting wifi speed...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		Callable<String> callable = new Callable<String>()
		{
		    @Override
		    public String call() throws Exception
		    {
		         // Synchronous call in the UI thread
		    	return internetChecker.getWifiSpeed();
		    }
		};
			
		
		FutureTask<String> task = new FutureTask<String>(callable);

		activity.runOnUiThread(task);
		try
		{
		    _value = task.get();
		}
		catch (InterruptedException e)
		{
		    e.printStackTrace();
		}
		catch (ExecutionException e)
		{
		    e.printStackTrace();
		}
		return _value;
	}

	/**
	 * Returns before the checker exists when called off the UI thread. Because later posts queue
	 * behind this one, they still find it set.
	 */
	public static void init() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				internetChecker = new InternetChecker();
				// commit() only schedules the attach, so the pending transactions are run at once:
				// when this runnable returns, the fragment is attached.
				activity.getFragmentManager().beginTransaction()
						.add(internetChecker, "internetChecker").commit();
				activity.getFragmentManager().executePendingTransactions();
				if(isDebug)
				{
					Toast.makeText(activity, "[InternetPlugin] init", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Boolean variant of the blocking pattern; false is the fallback on failure.
	 */
	public static boolean isMobileConnected() {
		Boolean _result = false;
				
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isDebug)
				{
					Toast.makeText(activity, "[InternetPlugin] is mobile Connected...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		Callable<Boolean> callable = new Callable<Boolean>()
		{
		    @Override
		    public Boolean call() throws Exception
		    {
		         // Synchronous call in the UI thread
		    	return internetChecker.isMobileConnected();
		    }
		};
			
		
		FutureTask<Boolean> task = new FutureTask<Boolean>(callable);

		activity.runOnUiThread(task);
		try
		{
		    _result = task.get();
		}
		catch (InterruptedException e)
		{
		    e.printStackTrace();
		}
		catch (ExecutionException e)
		{
		    e.printStackTrace();
		}

		return _result;
	}

	/**
	 * Blocks for the checker's fast-connection answer, or returns false on failure.
	 */
	public static boolean isMobileConnectionFast() {
		Boolean _result = false;
				
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isDebug)
				{
					Toast.makeText(activity, "[InternetPlugin] is mobile Connection fast...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		Callable<Boolean> callable = new Callable<Boolean>()
		{
		    @Override
		    public Boolean call() throws Exception
		    {
		         // Synchronous call in the UI thread
		    	return internetChecker.isMobileConnectionFast();
		    }
		};
			
		
		FutureTask<Boolean> task = new FutureTask<Boolean>(callable);
		
		activity.runOnUiThread(task);
		try
		{
		    _result = task.get();
		}
		catch (InterruptedException e)
		{
		    e.printStackTrace();
		}
		catch (ExecutionException e)
		{
		    e.printStackTrace();
		}

		return _result;
	}

	/**
	 * Blocks for the checker's Wi-Fi answer, or returns false on failure.
	 */
	public static boolean isWifiConnected() {
		Boolean result = false;

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isDebug)
				{
					Toast.makeText(activity, "[InternetPlugin] is Wifi Connected...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		Callable<Boolean> callable = new Callable<Boolean>()
		{
		    @Override
		    public Boolean call() throws Exception
		    {
		         // Synchronous call in the UI thread
		    	return internetChecker.isWifiConnected();
		    }
		};
			
		
		FutureTask<Boolean> task = new FutureTask<Boolean>(callable);

		activity.runOnUiThread(task);
		try
		{
		    result = task.get();
		}
		catch (InterruptedException e)
		{
		    e.printStackTrace();
		}
		catch (ExecutionException e)
		{
		    e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Posts without waiting and returns nothing. When called off the UI thread, it returns before
	 * registerEvent has run on the checker.
	 */
	public static void registerEvent() {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				internetChecker.registerEvent();
				if(isDebug)
				{
					Toast.makeText(activity, "[InternetPlugin] registerEvent", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		
	}

	public static void scanWifi() {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				internetChecker.ScanWifi();
				if(isDebug)
				{
					Toast.makeText(activity, "[InternetPlugin] ScanWifi", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

	/**
	 * The final parameter is captured by the runnable, so the listener is handed to the checker
	 * later, on the UI thread.
	 */
	public static void setInternetCallbackListener(
			final IInternetCallback iInternetCallback) {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				internetChecker.setInternetCallbackListener(iInternetCallback);
				if(isDebug)
				{
					Toast.makeText(activity, "[InternetPlugin] setWifiStateChangeListener", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

	/**
	 * Posted without waiting, so it is ordered after any earlier posted registerEvent or listener
	 * call.
	 */
	public static void unRegisterEvent() {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				internetChecker.unRegisterEvent();
				if(isDebug)
				{
					Toast.makeText(activity, "[InternetPlugin] unRegisterEvent", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

}
