/*
 * Camera screen that previews a camera, saves each captured picture to a file and hands the list
 * of saved paths back to its caller as the activity result. onCreate reads the folder, file name
 * and facing from the launching intent, finds its layout and views by name at runtime and opens
 * the camera. The pause, stop, destroy and configuration hooks release the camera, and resume
 * reopens it. The capture button's JPEG callback rotates or scales the picture, re-encodes it,
 * appends its path to the list and restarts the preview, so several pictures can be taken in one
 * session.
 */
package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import com.lorvimex.androidplugin.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class CustomCameraActivity extends Activity {
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    /**
     * Bundle key under which the collected paths survive a recreation of the activity.
     */
    static final String IMAGE_PATHS = "imagePaths";
    private final String TAG = CustomCameraActivity.class.getSimpleName();
    private CameraPreview cameraPreview;
    private Button buttonClick;
    private Button buttonClose;
    /**
     * Paths saved in this session; every entry after the first starts with a comma, so joining
     * them without a separator gives a comma-separated list.
     */
    private ArrayList<String> paths = new ArrayList<String>();
    /**
     * Defaults kept when the launching intent has no such extra or carries a null value.
     */
    private String folderName = "AUP_Images";
    private String imageFileName = "AUP";
    private Camera camera;
    private boolean useBackCamera = true;
    private Utils utils;
    /**
     * Set in onCreate to the newest instance and passed by the JPEG callback to CameraHelper for
     * the rotation angle.
     */
    private static Activity activity;
    public int currentApiVersion;

    public CustomCameraActivity() {
    }

    /**
     * Wires the preview only when a camera was obtained; otherwise camera stays null and
     * resumeCamera tries again on the next resume.
     */
    private void getCamera() {
        camera = getCameraInstance();
        if (cameraAvailable(camera)) {
            initCameraPreview();
        }
    }

    private void initCameraPreview() {
        // The id is looked up by name in the app package, so the layout must contain a
        // CameraPreview with the id camera_preview.
        int camera_preview_id = getResources().getIdentifier("camera_preview", "id", getPackageName());
        cameraPreview = (CameraPreview) findViewById(camera_preview_id);
        cameraPreview.init(camera, this, useBackCamera);
    }

    private void pauseCamera() {
        if (cameraPreview != null) {
            cameraPreview.pause();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Reopens only after a release has set camera to null, so the onResume right after onCreate
     * reuses the camera opened there and only resumes the preview.
     */
    private void resumeCamera() {
        if (camera == null) {
            getCamera();
        }
        if (cameraPreview != null) {
            cameraPreview.resume();
        }
    }

    private String savePictureToFileSystem(byte[] data) {
        // CameraHelper picks the file from the folder and file name settings; the absolute path
        // returned goes into the result list.
        File file = CameraHelper.getOutputMediaFile(folderName, imageFileName);
        CameraHelper.saveToFile(data, file);
        return file.getAbsolutePath();
    }

    private void showToast(String message) {
    }

    public boolean cameraAvailable(Camera camera) {
        return camera != null;
    }

    /**
     * Open failures are swallowed, and null comes back when no camera at all could be opened. The
     * first camera of the wanted facing that opens is kept, and no other one is opened.
     */
    public Camera getCameraInstance() {
        Camera camera = null;
        // Camera indexes and facing info are used only from Gingerbread on; on older API levels
        // only the default open below is tried.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

            int cameraCount = Camera.getNumberOfCameras();
            // The loop stops as soon as a camera opens: with two back cameras where index 0 fails
            // to open, index 1 is tried and kept.
            for (int camIdx = 0; camIdx < cameraCount && camera == null; camIdx++) {
                Camera.getCameraInfo(camIdx, cameraInfo);
                if (useBackCamera) {
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        try {
                            camera = Camera.open(camIdx);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        try {
                            camera = Camera.open(camIdx);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        // Fall back to the default camera when no camera with the wanted facing could be opened
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (Exception e) {
            }
        }
        return camera;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Pause, release and resume must run in this order, because resume reopens only a camera
        // that release has set to null.
        super.onConfigurationChanged(newConfig);
        pauseCamera();
        releaseCamera();
        resumeCamera();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored first, so the static reference points at this instance before any picture can be
        // taken.
        activity = this;

        utils = new Utils(this);

        currentApiVersion = android.os.Build.VERSION.SDK_INT;

        Intent intent = getIntent();
        if(intent != null) {
            if(intent.hasExtra("folderName")) {
                String extraStringFolderName = intent.getStringExtra("folderName");
                if(extraStringFolderName != null) {
                    folderName = extraStringFolderName;
                }
            }

            if(intent.hasExtra("imageFileName")) {
                String extraStringImageFileName = intent.getStringExtra("imageFileName");
                if(extraStringImageFileName != null) {
                    imageFileName = extraStringImageFileName;
                }
            }

            if(intent.hasExtra("useBackCamera")) {
                // A present extra with no boolean value falls back to true, the back camera.
                useBackCamera = intent.getBooleanExtra("useBackCamera", true);
            }
        }

        final Resources activityRes = getResources();

        int customcameralayoutid = activityRes.getIdentifier("cameralayout",
                "layout",
                getPackageName());

        // Exactly one of the two display modes runs, chosen by the API level.
        if(currentApiVersion < Build.VERSION_CODES.KITKAT) {
            utils.fullScreenMode();  //Call fullScreen before setContentView();
        }

        setContentView(customcameralayoutid);

        if(currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            utils.immerseMode(200);  //Call this Immersive after setContentView();
        }

        // The camera opens here and the preview is wired before the buttons are set up.
        getCamera();

        int captureButtonID = activityRes.getIdentifier("captureButton",
                "id",
                getPackageName());

        buttonClick = (Button) findViewById(captureButtonID);

        if (buttonClick != null) {
            buttonClick.setOnClickListener(
                    new Button.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (cameraPreview != null) {
                                // Goes through the preview's camera; of the three callbacks below,
                                // only the JPEG one does any work.
                                cameraPreview.camera.takePicture(shutterCallback, rawCallback, jpegCallback);
                            }
                        }
                    }
            );
        }

        int closeButtonID = activityRes.getIdentifier("closeButton",
                "id",
                getPackageName());

        buttonClose = (Button) findViewById(closeButtonID);
        if (buttonClose != null) {
            buttonClose.setOnClickListener(
                    new Button.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closing leaves the result cancelled if nothing was captured; after a
                            // capture it is RESULT_OK with every path so far.
                            finish();
                        }
                    }
            );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pauseCamera();
        releaseCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onStop and onDestroy repeat this pause and release, and both steps skip when there is
        // nothing to pause or release.
        pauseCamera();
        releaseCamera();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the list, so paths from before a recreation stay in the next result.
            paths = savedInstanceState.getStringArrayList(IMAGE_PATHS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeCamera();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(IMAGE_PATHS, paths);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pauseCamera();
        releaseCamera();
    }

    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {
            // TODO Do something when the shutter closes.
        }
    };

    Camera.PictureCallback rawCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // TODO Do something with the image RAW data.
        }
    };

    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            // Stays null when data is null, and then nothing is saved.
            Bitmap bitInput = null;
            if (data != null) {

                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int deviceWidth = displayMetrics.widthPixels;
                int deviceHeight = displayMetrics.heightPixels;

                int dataLength = data != null ? data.length : 0;
                Bitmap bitRoot = BitmapFactory.decodeByteArray(data, 0, dataLength);

                // Back camera pictures take the first branch and front camera pictures the second;
                // in portrait they are rotated 90 and 270 degrees.
                boolean flipHori = !useBackCamera;
                if (!flipHori) {

                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                        Matrix matrix = new Matrix();

                        matrix.postRotate(90);
                        // Takes the region of the configured picture size and rotates it: a 4000
                        // by 3000 picture becomes a bitmap 3000 wide and 4000 tall.
                        int width = camera.getParameters().getPictureSize().width;
                        int height = camera.getParameters().getPictureSize().height;
                        bitInput = Bitmap.createBitmap(bitRoot, 0, 0, width,
                                height, matrix, true);
                    }else{

                        // In landscape the back camera picture is not rotated but stretched to the
                        // display size, such as 1920 by 1080, whatever its own aspect ratio.
                        bitInput = Bitmap.createScaledBitmap(bitRoot,deviceWidth,deviceHeight,true);
                    }
                } else {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                        Matrix matrix = new Matrix();
                        matrix.postRotate(270);

                        int width = camera.getParameters().getPictureSize().width;
                        int height = camera.getParameters().getPictureSize().height;
                        bitInput = Bitmap.createBitmap(bitRoot, 0, 0, width,
                                height, matrix, true);
                    }else{

                        // The angle CameraHelper reports for the front facing is turned a further
                        // 180 degrees, so 90 becomes 270.
                        int rotationAngle = CameraHelper.getRoatationAngle(activity, Camera.CameraInfo.CAMERA_FACING_FRONT);
                        int finalAngle = rotationAngle + 180;

                        bitInput = CameraHelper.rotate(bitRoot,finalAngle);
                    }
                }
            }

            if (bitInput != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Re-encodes at JPEG quality 100, so the saved file holds the rotated or scaled
                // pixels rather than the camera's bytes.
                bitInput.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                String path = savePictureToFileSystem(byteArray);
                // The comma prefix lets the controller join entries directly: a.jpg and ,b.jpg
                // become a.jpg,b.jpg.
                if (paths.size() == 0) {
                    paths.add(path);
                } else {
                    paths.add("," + path);
                }
                // The result is set again after each capture, so when the activity finishes it
                // carries every path taken.
                Intent intent = getIntent();
                intent.putStringArrayListExtra("paths", paths);
                setResult(RESULT_OK, intent);
                // Restarting the preview keeps the screen live for another capture, since the
                // camera stops its preview while taking a picture.
                cameraPreview.stopPreview();

                /*
                 * Resume camera
                 *
                 * */
                cameraPreview.startPreview();
            }
        }
    };
}
