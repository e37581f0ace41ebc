/*
 * Static entry points, such as for calls from a Unity script, that create a
 * CustomCameraController, attach it to the current Unity activity without a container view and
 * forward openCamera and callback registration to it. The constructor must run before any static
 * method, because it is the only place that stores the activity they post to. init must come
 * before openCamera and setCameraCallbackListener, which use the controller it creates. Each call
 * runs on the UI thread and toasts its name while debug is on.
 */
package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class CustomCameraPlugin {
    private static boolean isDebug = true;
    private static CustomCameraController customCameraController;
    private static Activity activity;

    /**
     * Reads UnityPlayer's current activity; constructing another instance replaces the shared
     * static.
     */
    public CustomCameraPlugin() {
        CustomCameraPlugin.activity = UnityPlayer.currentActivity;
    }

    /**
     * Zero turns debug off silently; any other value turns it on and toasts it, such as enable
     * debug 1.
     */
    public static void SetDebug(final int val) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(val == 0) {
                    CustomCameraPlugin.isDebug = false;
                }
                else {
                    CustomCameraPlugin.isDebug = true;
                    Toast.makeText(CustomCameraPlugin.activity, "[CustomCameraPlugin] enable debug "+val,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The settings are copied into the controller before it is added, and OpenCamera sends them to
     * the capture activity. A repeat init adds another controller under the same tag, and the
     * static field then points at the newest, so a callback set before it stays on the older
     * controller.
     */
    public static void init(final String folderName, final String imageFileName, final boolean useBackCamera) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customCameraController = new CustomCameraController();
                customCameraController.folderName = folderName;
                customCameraController.imageFileName = imageFileName;
                customCameraController.useBackCamera = useBackCamera;

                FragmentManager fragmentManager = activity.getFragmentManager();

                fragmentManager.beginTransaction()
                        .add(customCameraController,"customCameraController")
                        .commit();
                // Attach the controller now: the next call may run before a posted commit would.
                fragmentManager.executePendingTransactions();
                if(CustomCameraPlugin.isDebug) {
                    Toast.makeText(CustomCameraPlugin.activity, "[CustomCameraPlugin] Init",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void openCamera() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customCameraController.OpenCamera();
                if(CustomCameraPlugin.isDebug) {
                    Toast.makeText(CustomCameraPlugin.activity, "[customCameraController] openCamera",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void setCameraCallbackListener(final ICustomCameraCallback v) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is stored only on the controller from the latest init.
                customCameraController.setCameraCallbackListener(v);
                if(CustomCameraPlugin.isDebug) {
                    Toast.makeText(CustomCameraPlugin.activity, "[CustomCameraPlugin] setCameraCallbackListener",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
