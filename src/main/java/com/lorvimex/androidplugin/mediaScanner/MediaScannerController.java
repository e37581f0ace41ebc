/*
 * Fragment that asks the Android media scanner to index one file and reports the start and end of
 * the scan to an optional IMediaScannerCallback. scan first runs checkPermision, and only when
 * that returns true does it build a fresh controller that carries the path, MIME type, callback
 * and its own MediaScannerConnection. connect leads to onMediaScannerConnected, which calls
 * scanFile; the scanner then calls onScanCompleted, which notifies the callback and disconnects.
 * The activity field that scan needs for the application context is filled in onActivityCreated,
 * so the fragment must be attached to an activity before scan is called.
 */
package com.lorvimex.androidplugin.mediaScanner;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;

import com.lorvimex.androidplugin.utils.PermissionController;

/**
 * Lint's API-level check is suppressed for the whole class; checkSelfPermission and
 * requestPermissions are only reached when PermissionController.isMNC() is true.
 */
@SuppressLint("NewApi")
public class MediaScannerController extends Fragment implements MediaScannerConnection.MediaScannerConnectionClient {
	public final static String TAG = "MediaScannerController";
	private static final int REQUEST_CAMERA = 28;
	private static final int REQUEST_READ_STORAGE = 29;
	private static final int REQUEST_WRITE_STORAGE = 30;
	/**
	 * checkPermision checks these in this order; indexes 0, 1 and 2 pair with request codes 28, 29
	 * and 30.
	 */
	private static String[] PERMISSIONS_MEDIA = {
			Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	private Activity activity;
	private MediaScannerConnection mConn;
	private String absolutePath;
	private String mimetype;
	private IMediaScannerCallback iMediaScannerCallback;
	/**
	 * Returns true only when PermissionController.isMNC() is false or all three permissions are
	 * already granted. Otherwise it requests one permission and returns false, so scan starts
	 * nothing on that call. Example: camera is granted but read storage is not, so
	 * READ_EXTERNAL_STORAGE is requested with code 29 and false is returned.
	 */
	private boolean checkPermision() {
		boolean granted = false;
		if (PermissionController.isMNC()) {
			// The first missing permission is requested
			if (getActivity().checkSelfPermission(PERMISSIONS_MEDIA[0]) != PackageManager.PERMISSION_GRANTED) {
				getActivity().requestPermissions(
						new String[] { PERMISSIONS_MEDIA[0] }, REQUEST_CAMERA);
			} else if (getActivity().checkSelfPermission(
					PERMISSIONS_MEDIA[1]) != PackageManager.PERMISSION_GRANTED) {
				getActivity().requestPermissions(
						new String[] { PERMISSIONS_MEDIA[1] },
						REQUEST_READ_STORAGE);
			} else if (getActivity().checkSelfPermission(
					PERMISSIONS_MEDIA[2]) != PackageManager.PERMISSION_GRANTED) {
				getActivity().requestPermissions(
						new String[] { PERMISSIONS_MEDIA[2] },
						REQUEST_WRITE_STORAGE);
			} else {
				granted = true;
			}
		} else {
			granted = true;
		}
		return granted;
	}

	/**
	 * Keeps the first non-null activity; later calls leave it unchanged.
	 */
	private void getActivityInstance() {
		if (activity == null) {
			activity = getActivity();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivityInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onMediaScannerConnected() {
		// Runs on the per-scan client, whose path, type and connection were set by scan before
		// connect.
		mConn.scanFile(this.absolutePath, this.mimetype);
		if(iMediaScannerCallback != null){
			iMediaScannerCallback.ScanStarted();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// Codes 28 to 30 match the requests made in checkPermision; any other code goes to the
		// Fragment default.
		switch (requestCode) {
		case REQUEST_CAMERA:
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				
			}
			break;
		case REQUEST_READ_STORAGE:
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				
			}
			break;
		case REQUEST_WRITE_STORAGE:
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		if(iMediaScannerCallback != null){
			iMediaScannerCallback.ScanComplete();
		}
		// Disconnects after the callback, so each per-scan connection is released once its single
		// file is done.
		mConn.disconnect();
		
	}

	public void scan(String absolutePath, String mimetype) {

		if (checkPermision()) {
			// Each scan gets a client of its own, with its own file, type and connection, so a scan
			// asked for before an earlier one completes leaves the earlier one as it is.
			MediaScannerController client = new MediaScannerController();
			client.iMediaScannerCallback = this.iMediaScannerCallback;
			client.absolutePath = absolutePath;
			client.mimetype = mimetype;
			// The application context comes from this fragment's activity, not the client's,
			// because the client is never attached and its own activity field stays null.
			client.mConn = new MediaScannerConnection(activity.getApplicationContext(), client);
			client.mConn.connect();

		}

	}

	public void setCallbackListener(IMediaScannerCallback iMediaScannerCallback){
		this.iMediaScannerCallback = iMediaScannerCallback;
	}
}
