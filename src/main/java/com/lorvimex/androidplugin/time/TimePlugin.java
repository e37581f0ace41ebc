/*
 * Static bridge through which Unity code reads the current time. Each getter wraps the matching
 * TimeController call in a FutureTask, posts it to the Activity's UI thread and blocks until it
 * returns. The constructor must run first, because it fills the static activity and timeController
 * fields that every static method dereferences. If the task fails or the wait is interrupted, the
 * exception is printed and the method returns its starting value instead of a time. isDebug is
 * shared static state toggled by SetDebug.
 */
package com.lorvimex.androidplugin.time;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class TimePlugin {
	/**
	 * These fields are static, so they are shared by every TimePlugin instance and each new
	 * construction overwrites them.
	 */
	private static Activity activity;
	private static boolean isDebug = true;
	private static TimeController timeController;

	public TimePlugin() {
		// Takes whatever Activity Unity currently reports, and the controller is built from it.
		activity = UnityPlayer.currentActivity;
		timeController = new TimeController(activity);
	}

	/// <summary>
	/// 是否開啟DEBUG模式
	/// </summary>
	/// <param name="val">若為0，則關閉，否則開啟</param>
	public static void SetDebug(final int val) {
		// The flag is changed on the UI thread, so it takes effect only after the posted Runnable
		// runs, not when SetDebug returns.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any non-zero value enables debug and shows a short toast with the value; for
				// example, SetDebug(2) shows "[TimePlugin] enable debug 2".
				if (val == 0) {
					isDebug = false;
				} else {
					isDebug = true;
					Toast.makeText(activity,
							"[TimePlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	//上午還下午
	public static String getAmOrPm() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
				}
			}
		});

		// Returned unchanged if the task fails or the wait is interrupted.
		String result = "";
		// runOnUiThread runs the task at once when the caller is already on the UI thread and
		// queues it otherwise, so get() below returns in both cases instead of waiting on itself.
		FutureTask<String> futureRes = new FutureTask<String>(
				new Callable<String>() {
					@Override
					public String call() throws Exception {
						return timeController.getAmOrPm();
					}
				});
		// 在主UI線程中執行
		activity.runOnUiThread(futureRes);
		// get() blocks the calling thread until the UI thread has run the task; an
		// ExecutionException wraps whatever TimeController threw.
		try {
			// 阻塞等待
			result = futureRes.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}
	//取得小時值
	public static String getHour() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
				}
			}
		});

		String result = "";
		FutureTask<String> futureRes = new FutureTask<String>(
				new Callable<String>() {
					@Override
					public String call() throws Exception {
						return timeController.getHour();
					}
				});
		// 在主UI線程中執行
		activity.runOnUiThread(futureRes);
		try {
			// 阻塞等待
			result = futureRes.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}
	//int 上午還下午
	public static int getIntAmOrPm() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
				}
			}
		});

		// The starting value 1 is also Calendar.PM, so a failed call cannot be told apart from a
		// real PM reading.
		int result =1;
		FutureTask<Integer> futureRes = new FutureTask<Integer>(
				new Callable<Integer>() {
					@Override
					public Integer call() throws Exception {
						return timeController.getIntAmOrPm();
					}
				});
		// 在主UI線程中執行
		activity.runOnUiThread(futureRes);
		try {
			// 阻塞等待
			result = futureRes.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}

	//取得小時值(int)
	public static int getIntHour() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
				}
			}
		});

		// Falls back to 1 on failure, which is also a valid 12-hour value.
		int result = 1;
		FutureTask<Integer> futureRes = new FutureTask<Integer>(
				new Callable<Integer>() {
					@Override
					public Integer call() throws Exception {
						// The hour comes from Calendar.HOUR, with a range of 0 to 11.
						return timeController.getIntHour();
					}
				});
		// 在主UI線程中執行
		activity.runOnUiThread(futureRes);
		try {
			// 阻塞等待
			result = futureRes.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}

	//取得分種值(int)
	public static int getIntMinute() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
				}
			}
		});

		int result = 1;
		FutureTask<Integer> futureRes = new FutureTask<Integer>(
				new Callable<Integer>() {
					@Override
					public Integer call() throws Exception {
						return timeController.getIntMinute();
					}
				});
		// 在主UI線程中執行
		activity.runOnUiThread(futureRes);
		try {
			// 阻塞等待
			result = futureRes.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}

	//取得秒(int)
	public static int getIntSec() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
				}
			}
		});

		int result = 1;
		FutureTask<Integer> futureRes = new FutureTask<Integer>(
				new Callable<Integer>() {
					@Override
					public Integer call() throws Exception {
						return timeController.getIntSecond();
					}
				});
		// 在主UI線程中執行
		activity.runOnUiThread(futureRes);
		try {
			// 阻塞等待
			result = futureRes.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}
	//取得分鐘數值
	public static String getMinute() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
				}
			}
		});

		String result = "";
		FutureTask<String> futureRes = new FutureTask<String>(
				new Callable<String>() {
					@Override
					public String call() throws Exception {
						return timeController.getMinute();
					}
				});
		// 在主UI線程中執行
		activity.runOnUiThread(futureRes);
		try {
			// 阻塞等待
			result = futureRes.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}

	//取得秒數值
	public static String getSecond() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
				}
			}
		});

		String result = "";
		FutureTask<String> futureRes = new FutureTask<String>(
				new Callable<String>() {
					@Override
					public String call() throws Exception {
						// Returns the unpadded decimal string, for example "7" rather than "07".
						return timeController.getSecond();
					}
				});
		// 在主UI線程中執行
		activity.runOnUiThread(futureRes);
		try {
			// 阻塞等待
			result = futureRes.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}


	//取得時間
	public static String getTime() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
				}
			}
		});

		String result = "";
		FutureTask<String> futureRes = new FutureTask<String>(
				new Callable<String>() {
					@Override
					public String call() throws Exception {
						// A single UI-thread round trip gives hour, minute, second and AM/PM from
						// one Calendar, for example "11:4:9 AM".
						return timeController.getTime();
					}
				});
		// 在主UI線程中執行
		activity.runOnUiThread(futureRes);
		try {
			// 阻塞等待
			result = futureRes.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}
}
