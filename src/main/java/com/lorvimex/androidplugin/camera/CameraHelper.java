package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the camera screens: finding where to place the preview, naming and
 * writing image files, and turning pictures to the display.
 */
public class CameraHelper {
    private static final String TAG = CameraHelper.class.getSimpleName();

    /**
     * Follows the last child down to a view that has no children. Null when viewGroup itself has
     * no children.
     */
    public static View getLeafView(ViewGroup viewGroup) {
        if (viewGroup.getChildCount() == 0) {
            return null;
        }
        View last = viewGroup.getChildAt(viewGroup.getChildCount() - 1);
        if (last instanceof ViewGroup && ((ViewGroup) last).getChildCount() > 0) {
            return getLeafView((ViewGroup) last);
        }
        return last;
    }

    /**
     * A new file in Pictures/folderName, made when missing, named imageFileName_<timestamp>.jpg.
     * The timestamp has milliseconds so that quick captures do not overwrite each other.
     */
    public static File getOutputMediaFile(String folderName, String imageFileName) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), folderName);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(mediaStorageDir, imageFileName + "_" + timeStamp + ".jpg");
    }

    /**
     * A write failure is only logged.
     */
    public static void saveToFile(byte[] data, File file) {
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "saveToFile " + file, e);
        }
    }

    /**
     * The clockwise degrees by which the camera's picture must turn to stand upright at the
     * display's current rotation. The front camera's picture is mirrored, so its angle is taken
     * the other way round.
     */
    public static int getRoatationAngle(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
