/*
 * Covers three camera plug-ins and their helper on a device with a back camera at 90 degrees and a
 * front camera at 270, with camera and storage permissions granted. CameraPlugin is checked
 * through the ACTION_IMAGE_CAPTURE intent it starts and the result the test feeds back with
 * receiveResult. CustomCameraPlugin is checked through CustomCameraActivity, built from the
 * started intent, whose saved JPEGs come back as a comma-joined list of paths.
 * CameraFragmentPlugin is checked through the CameraPreview it places in the parent of the
 * content's leaf view. Recorder stands in for the game's listener and keeps only the latest
 * result.
 */
package com.lorvimex.androidplugin.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Surface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvimex.androidplugin.R;
import com.lorvimex.androidplugin.TestRowsProvider;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	/** What the game's AndroidJavaProxy would receive. */
	static class Recorder implements ICameraCallback, ICustomCameraCallback {
		/**
		 * The value of the latest callback: a path or comma-joined paths, "cancel" or "fail"; null
		 * until any callback.
		 */
		String result;
		public void CaptureImageComplete(String path) { result = path; }
		public void CaptureImageCancel() { result = "cancel"; }
		public void CaptureImageFail() { result = "fail"; }
	}

	private Activity activity;
	private final Recorder recorder = new Recorder();

	/** The device: a back camera at 90 degrees and a front camera at 270 degrees. */
	@Before
	public void setUp() {
		// Camera info is static in ShadowCamera, so it is cleared before the two cameras are added
		// again.
		ShadowCamera.clearCameraInfo();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		activity = Robolectric.setupActivity(Activity.class);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.FLASHLIGHT,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		UnityPlayer.currentActivity = activity;
	}

	private static void addCamera(int id, int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
	}

	@Test
	public void systemCameraReportsThePathOnOkAndTheCancel() {
		// Registered as the media provider; its call method answers any method with an
		// EXTRA_STREAM Uri under the external images collection.
		Robolectric.buildContentProvider(TestRowsProvider.class).create(MediaStore.AUTHORITY);
		new CameraPlugin();
		CameraPlugin.SetDebug(0);
		CameraPlugin.init("Shots");
		CameraPlugin.setCameraCallbackListener(recorder);
		shadowOf(Looper.getMainLooper()).idle();
		CameraPlugin.openCamera();
		shadowOf(Looper.getMainLooper()).idle();
		// No callback before the camera app answers.
		assertNull(recorder.result);

		ShadowActivity shadowActivity = shadowOf(activity);
		Intent capture = shadowActivity.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture intent must carry an output Uri for the camera app to write to.
		assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowActivity.receiveResult(capture, Activity.RESULT_OK, new Intent());
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Only the folder is checked (Pictures/Shots); the file name is not fixed by the test.
		assertEquals(new File(pictures, "Shots").getAbsolutePath(), new File(recorder.result).getParent());

		CameraPlugin.openCamera();
		shadowOf(Looper.getMainLooper()).idle();
		// A cancelled capture comes back with a null data intent and is expected to report
		// "cancel".
		shadowActivity.receiveResult(shadowActivity.getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertEquals("cancel", recorder.result);
	}

	/**
	 * Both openCamera calls follow init with no looper turn, yet each intent must already be
	 * started. The last step feeds the custom camera controller a permission result with empty
	 * arrays and request code 7; the test passes if no exception is thrown.
	 */
	@Test
	public void openCameraRightAfterInitOpensItAndADismissedPermissionRequestIsNoCrash() {
		Robolectric.buildContentProvider(TestRowsProvider.class).create(MediaStore.AUTHORITY);
		new CameraPlugin();
		CameraPlugin.SetDebug(0);
		CameraPlugin.init("Shots");
		CameraPlugin.openCamera();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

		new CustomCameraPlugin();
		CustomCameraPlugin.SetDebug(0);
		CustomCameraPlugin.init("Trip", "shot", true);
		CustomCameraPlugin.openCamera();
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CustomCameraActivity.class.getName(), started.getComponent().getClassName());

		// The system answers a dismissed permission request with empty arrays.
		((CustomCameraController) activity.getFragmentManager().findFragmentByTag("customCameraController"))
				.onRequestPermissionsResult(7, new String[0], new int[0]);
	}

	@Test
	public void cameraFragmentGoesIntoTheLeafsParentOnce() {
		LinearLayout outer = new LinearLayout(activity);
		FrameLayout inner = new FrameLayout(activity);
		inner.addView(new TextView(activity));
		outer.addView(inner);
		activity.setContentView(outer);

		new CameraFragmentPlugin();
		CameraFragmentPlugin.SetDebug(0);
		CameraFragmentPlugin.init();
		CameraFragmentPlugin.openCamera();
		// The looper is idled only after both calls, so both requests are pending together.
		CameraFragmentPlugin.openCamera(); // the game asks again: the preview stays as it is
		shadowOf(Looper.getMainLooper()).idle();

		Fragment fragment = activity.getFragmentManager().findFragmentByTag("cameraFragment");
		CameraPreview preview = (CameraPreview) fragment.getView();
		// inner is the parent of the leaf TextView, so the preview must join inner, not outer.
		assertSame(inner, preview.getParent());
		assertNotNull(preview.camera);
	}

	@Test
	public void customCameraSavesCapturesAndReportsTheirPathsOrTheCancel() throws Exception {
		new CustomCameraPlugin();
		CustomCameraPlugin.SetDebug(0);
		CustomCameraPlugin.init("Trip", "shot", true);
		CustomCameraPlugin.setCameraCallbackListener(recorder);
		shadowOf(Looper.getMainLooper()).idle();
		CustomCameraPlugin.openCamera();
		shadowOf(Looper.getMainLooper()).idle();

		ShadowActivity shadowActivity = shadowOf(activity);
		Intent started = shadowActivity.getNextStartedActivityForResult().intent;
		assertEquals(CustomCameraActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Trip", started.getStringExtra("folderName"));
		assertEquals("shot", started.getStringExtra("imageFileName"));
		// The default passed is false, so reading true confirms that the extra was put.
		assertEquals(true, started.getBooleanExtra("useBackCamera", false));

		CustomCameraActivity cameraActivity = Robolectric.buildActivity(CustomCameraActivity.class, started)
				.setup().get();
		// The preview's camera, opened by the activity's setup, is the one whose callback receives
		// the pictures.
		Camera camera = ((CameraPreview) cameraActivity.findViewById(R.id.camera_preview)).camera;
		// The camera hands over its pictures (ShadowCamera.takePicture gives empty data).
		cameraActivity.jpegCallback.onPictureTaken(picture(camera), camera);
		// Separates the two captures in time; two distinct paths are expected back.
		Thread.sleep(5);
		cameraActivity.jpegCallback.onPictureTaken(picture(camera), camera);
		cameraActivity.findViewById(R.id.closeButton).performClick();
		assertTrue(cameraActivity.isFinishing());
		// Hands the custom activity's result code and intent back to the launching activity, as
		// the system would.
		shadowActivity.receiveResult(started, shadowOf(cameraActivity).getResultCode(),
				shadowOf(cameraActivity).getResultIntent());

		String[] paths = recorder.result.split(",");
		assertEquals(2, paths.length);
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Trip");
		for (String path : paths) {
			File file = new File(path);
			assertEquals(folder, file.getParentFile());
			assertTrue(file.getName().startsWith("shot_") && file.getName().endsWith(".jpg"));
			// A non-empty file shows that the JPEG bytes were written.
			assertTrue(file.length() > 0);
		}

		// A new activity closed before any capture must report "cancel".
		CustomCameraActivity closedAtOnce = Robolectric.buildActivity(CustomCameraActivity.class, started)
				.setup().get();
		closedAtOnce.findViewById(R.id.closeButton).performClick();
		shadowActivity.receiveResult(started, shadowOf(closedAtOnce).getResultCode(),
				shadowOf(closedAtOnce).getResultIntent());
		assertEquals("cancel", recorder.result);
	}

	@Test
	public void customCameraHoldsOnlyTheFirstBackCameraOfTwo() {
		// A second back camera with id 2; the activity must open id 0, the first back camera, and
		// keep it unreleased.
		addCamera(2, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		Intent intent = new Intent(activity, CustomCameraActivity.class).putExtra("useBackCamera", true);
		CustomCameraActivity cameraActivity = Robolectric.buildActivity(CustomCameraActivity.class, intent).setup().get();

		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertFalse(shadowOf(((CameraPreview) cameraActivity.findViewById(R.id.camera_preview)).camera).isReleased());
	}

	/** A JPEG of the camera's picture size, as the device's camera would deliver. */
	private static byte[] picture(Camera camera) {
		// Uses the camera's current picture size, so the JPEG matches the camera's parameters.
		Camera.Size size = camera.getParameters().getPictureSize();
		// Compressed as JPEG at quality 90 into memory.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
				.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	@Test
	public void leafViewAndRotationAngle() {
		LinearLayout outer = new LinearLayout(activity);
		FrameLayout inner = new FrameLayout(activity);
		TextView deepest = new TextView(activity);
		inner.addView(deepest);
		outer.addView(new TextView(activity));
		outer.addView(inner);
		// The leaf is found through the last child at each level: outer's last child is inner,
		// whose only child is deepest. A childless root gives null, yet once the childless
		// emptyLast is outer's last child, it is the leaf.
		assertSame(deepest, CameraHelper.getLeafView(outer));
		assertNull(CameraHelper.getLeafView(new FrameLayout(activity)));
		FrameLayout emptyLast = new FrameLayout(activity);
		outer.addView(emptyLast);
		assertSame(emptyLast, CameraHelper.getLeafView(outer));

		// Ids 0 and 1 are the back (90) and front (270) cameras from setUp; at display rotation 0
		// both are expected to give 90, and at ROTATION_270 both give 180.
		assertEquals(90, CameraHelper.getRoatationAngle(activity, 0));
		assertEquals(90, CameraHelper.getRoatationAngle(activity, 1));
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		assertEquals(180, CameraHelper.getRoatationAngle(activity, 0));
		assertEquals(180, CameraHelper.getRoatationAngle(activity, 1));
	}
}
