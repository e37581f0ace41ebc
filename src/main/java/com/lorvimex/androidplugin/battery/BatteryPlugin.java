/*
 * Static bridge that lets Unity code read the battery fraction. The constructor stores
 * UnityPlayer's current activity and builds the BatteryController, and the static methods then run
 * their work on that activity's UI thread. The constructor must therefore run before any of them.
 */
package com.lorvimex.androidplugin.battery;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class BatteryPlugin {
    private static Activity activity;
    private static BatteryController batteryController;
    private static boolean isDebug = true;

    public BatteryPlugin() {
        activity = UnityPlayer.currentActivity;
        batteryController = new BatteryController(activity);
    }

    /**
     * Zero turns debug toasts off and any other value turns them on; the change takes effect only
     * when the UI thread runs the posted task.
     */
    public static void SetDebug(final int val)
    {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (val == 0)
                {
                    isDebug = false;
                }
                else{
                    isDebug = true;
                    Toast.makeText(activity, "[BatteryPlugin] enable debug "+val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Blocks the caller until the UI thread has read the controller's value through the
     * FutureTask; if the wait is interrupted or the task throws, the stack trace is printed and 0
     * is returned.
     */
    public static float getBatteryLife()
    {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if ( isDebug ) Toast.makeText(activity, "getting BatteryLife...", Toast.LENGTH_SHORT).show();
            }
        });

        float result = 0;

        FutureTask<Float> t = new FutureTask<Float>(new Callable<Float>() {
            public Float call() throws Exception {
                return batteryController.getBatteryLife();
            }
        });

        activity.runOnUiThread(t);
        try {
            result = t.get();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return result;
    }


    public static void setBatteryLifeChangeListener(final IBattery ibattery)
    {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                batteryController.setBatteryLifeChangeListener(ibattery);
                // The debug flag is copied into the controller only here, so later SetDebug calls
                // do not reach it.
                batteryController.SetDebug(isDebug);
                if ( isDebug ) Toast.makeText(activity, "[BlueToothPlugin] setBatteryLifeChangeListener", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
