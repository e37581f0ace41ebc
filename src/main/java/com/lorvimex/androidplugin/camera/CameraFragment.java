package com.lorvimex.androidplugin.camera;

import android.app.Fragment;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment whose view is the back camera's preview. The camera is opened on resume and released
 * on pause, so other apps can use it meanwhile.
 */
public class CameraFragment extends Fragment {
    private CameraPreview cameraPreview;
    private Camera camera;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cameraPreview = new CameraPreview(getActivity());
        return cameraPreview;
    }

    /**
     * A camera that cannot be opened (busy or missing) leaves the preview empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera != null) {
            cameraPreview.init(camera, getActivity(), true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraPreview.pause();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
