/*
 * Bridges static calls, such as ones from a Unity script, to a CameraController fragment attached
 * to the current Unity activity. The constructor must run first, because it is the only place that
 * stores the activity every static method posts its work to. init must then run before openCamera
 * or setCameraCallbackListener, since both use the controller it creates. Each call does its work
 * on the UI thread and shows a toast naming the call while debug is on.
 */
package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class CameraPlugin {
    private static boolean isDebug = true;
    private static CameraController cameraController;
    private static Activity activity;

    /**
     * Takes the activity from UnityPlayer; constructing another instance replaces the shared
     * static for all calls.
     */
    public CameraPlugin() {
        CameraPlugin.activity = UnityPlayer.currentActivity;
    }

    /**
     * Zero turns debug off silently; any other value turns it on and toasts that value, for
     * example 2 shows enable debug 2.
     */
    public static void SetDebug(final int val) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(val == 0) {
                    CameraPlugin.isDebug = false;
                }
                else {
                    CameraPlugin.isDebug = true;
                    Toast.makeText(CameraPlugin.activity, "[CameraPlugin] enable debug "+val,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Each call builds a fresh controller and adds it without a container view under the same tag,
     * without removing an earlier one; the static field keeps the newest.
     */
    public static void init(final String folderName) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cameraController = new CameraController();
                cameraController.folderName = folderName;
                FragmentManager fragmentManager = activity.getFragmentManager();

                fragmentManager.beginTransaction()
                        .add(cameraController,"cameraController")
                        .commit();
                // Attach the controller now: the next call may run before a posted commit would.
                fragmentManager.executePendingTransactions();
                if(CameraPlugin.isDebug) {
                    Toast.makeText(CameraPlugin.activity, "[CameraPlugin] Init",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void openCamera() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cameraController.OpenCamera();
                if(CameraPlugin.isDebug) {
                    Toast.makeText(CameraPlugin.activity, "[CameraPlugin] openCamera",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void setCameraCallbackListener(final ICameraCallback v) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cameraController.setCameraCallbackListener(v);
                if(CameraPlugin.isDebug) {
                    Toast.makeText(CameraPlugin.activity, "[CameraPlugin] setCameraCallbackListener",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
