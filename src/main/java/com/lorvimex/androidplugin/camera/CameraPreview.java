package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Surface that shows a camera's preview. The owner opens and releases the camera; this view only
 * holds it while the preview runs.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = CameraPreview.class.getSimpleName();
    public Camera camera;
    private Activity activity;
    private boolean useBackCamera = true;
    private boolean hasSurface = false;
    private boolean previewing = false;

    public CameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Holds the camera and shows its preview as soon as the surface exists.
     */
    public void init(Camera camera, Activity activity, boolean useBackCamera) {
        this.camera = camera;
        this.activity = activity;
        this.useBackCamera = useBackCamera;
        startPreview();
    }

    /**
     * Does nothing until there is both a camera and a surface, or while the preview runs.
     */
    public void startPreview() {
        if (camera == null || !hasSurface || previewing) {
            return;
        }
        try {
            camera.setDisplayOrientation(CameraHelper.getRoatationAngle(activity, getCameraId()));
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
            previewing = true;
        } catch (IOException e) {
            Log.e(TAG, "startPreview", e);
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
        previewing = false;
    }

    /**
     * Stops the preview and lets go of the camera; releasing it is the owner's part.
     */
    public void pause() {
        stopPreview();
        camera = null;
    }

    public void resume() {
        startPreview();
    }

    /**
     * The id of the first camera with the wanted facing, 0 when there is none.
     */
    private int getCameraId() {
        int facing = useBackCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == facing) {
                return camIdx;
            }
        }
        return 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Restarted so the new size and rotation take effect.
        stopPreview();
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();
        hasSurface = false;
    }
}
