package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

/**
 * Static entry point that attaches a CameraFragment to the current layout. All methods share
 * static state and post their work to the UI thread.
 */
public class CameraFragmentPlugin {
    private static boolean isDebug = true;
    private static CameraFragment cameraFragment;

    private static Activity activity;

    /**
     * The constructor is the only place activity is assigned, so an instance must be created
     * before any static method runs. Otherwise runOnUiThread is called on null.
     */
    public CameraFragmentPlugin() {
        CameraFragmentPlugin.activity = UnityPlayer.currentActivity;
    }

    public static void SetDebug(final int val) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(val == 0) {
                    CameraFragmentPlugin.isDebug = false;
                }
                else {
                    CameraFragmentPlugin.isDebug = true;
                    Toast.makeText(CameraFragmentPlugin.activity, "[CameraFragmentPlugin] enable debug "+val,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Must run before openCamera, which adds cameraFragment and would pass null until this
     * runnable has run.
     */
    public static void init() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cameraFragment = new CameraFragment();
                if(CameraFragmentPlugin.isDebug) {
                    Toast.makeText(CameraFragmentPlugin.activity, "[CameraFragmentPlugin] Init",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void openCamera() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fragment goes into the parent of a leaf view under the content root. Nothing
                // is added when there is no such view or it has no parent, or when the fragment is
                // already added by an earlier openCamera.
                View v = CameraHelper.getLeafView((ViewGroup)activity
                        .findViewById(Window.ID_ANDROID_CONTENT));
                if(v != null && !cameraFragment.isAdded()){

                    ViewGroup viewGroup = (ViewGroup)v.getParent();
                    if(viewGroup != null) {
                        // The parent is given a fixed id so the transaction can target it by id.
                        // Any id it already had is overwritten.
                        int myNewViewId = 131912;
                        viewGroup.setId(myNewViewId);

                        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                        /*
                        * Add the camera to the end of the layout.
                        * */
                        transaction.add(viewGroup.getId(),
                                cameraFragment,
                                "cameraFragment");
                        transaction.commit();
                        // Run the add now, so that a second openCamera sees the fragment added.
                        activity.getFragmentManager().executePendingTransactions();
                    }
                }
                if(CameraFragmentPlugin.isDebug) {
                    Toast.makeText(CameraFragmentPlugin.activity, "[CameraFragmentPlugin] openCamera",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
