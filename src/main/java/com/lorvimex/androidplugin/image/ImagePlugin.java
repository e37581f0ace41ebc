/*
 * Lets Unity open an image picker through static calls that run on the Android UI thread. The
 * constructor stores UnityPlayer.currentActivity, and init attaches an ImageController fragment to
 * that activity. getImage, getImages and setImagePickerCallbackListener then forward to that
 * controller. runOnUiThread runs calls in the order they are made, and each returns before its
 * work is done.
 */
package com.lorvimex.androidplugin.image;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class ImagePlugin
{
    /**
     * Null until the init runnable runs, so any call that runs before it dereferences null.
     */
    private static ImageController imageController = null;
    private static Activity activity;
    private static boolean isDebug = true;

    public ImagePlugin()
    {
        activity = UnityPlayer.currentActivity;
    }

    /**
     * A nonzero value turns toasts on, e.g. 3 shows "[ImagePlugin] enable debug 3"; 0 turns them
     * off.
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
                    Toast.makeText(activity,"[ImagePlugin] enable debug "+val,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void getImage()
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Must run after init; the debug toast appears only after the controller call
                // returns.
                imageController.GetImage();
                if (isDebug)
                    Toast.makeText(activity,"[ImagePlugin] getImage",Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void getImages()
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageController.GetImages();
                if (isDebug)
                    Toast.makeText(activity,"[ImagePlugin] getImages",Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void init()
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The controller is added as a fragment tagged "imageController", and the commit
                // is executed at once, so the fragment is attached when this runnable ends.
                // Each call adds another instance.
                imageController = new ImageController();
                activity.getFragmentManager()
                        .beginTransaction().add(imageController, "imageController")
                        .commit();
                activity.getFragmentManager().executePendingTransactions();
                if (isDebug)
                    Toast.makeText(activity,"[ImagePlugin] Init",Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void setImagePickerCallbackListener(final IImageCallback imagePickerCallbackListener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener goes to the current controller, so this must be posted after init.
                imageController.setImagePickerCallbackListener(imagePickerCallbackListener);
                if (isDebug)
                    Toast.makeText(activity,"[ImagePlugin] setImagePickerCallbackListener",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
