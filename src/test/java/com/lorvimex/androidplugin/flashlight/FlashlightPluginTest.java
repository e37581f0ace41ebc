/*
 * Robolectric tests for the flashlight plug-in, which init attaches to the current activity as a
 * fragment tagged flashlightController. deviceCamera fakes camera 0 and returns its shared
 * parameters, so the tests can read the flash mode the plug-in sets on the camera it opens itself.
 * startPlugin then grants permissions, starts the plug-in and returns the fragment, so its private
 * camera field can be inspected. The tests cover the torch on/off/release cycle, cameras without a
 * torch mode, and a missing camera permission.
 */
package com.lorvimex.androidplugin.flashlight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FlashlightPluginTest {

	/** The device's camera 0 (no flash mode when none is supported); Robolectric hands every later open of it the same parameters. */
	private Parameters deviceCamera(String... supportedFlashModes) {
		// Clears camera info so camera setup from an earlier test does not carry over.
		ShadowCamera.clearCameraInfo();
		Camera camera = Camera.open();
		Parameters params = camera.getParameters();
		// Starting from off means any torch mode seen later was set by the plug-in.
		params.setFlashMode(Parameters.FLASH_MODE_OFF);
		shadowOf(params).setSupportedFlashModes(supportedFlashModes);
		// Released so the plug-in can open the camera itself.
		camera.release();
		return params;
	}

	private Activity activity;

	/** The plug-in right after init (no frame in between), with the given permissions granted. */
	private Flashlight startPlugin(String... granted) {
		activity = Robolectric.setupActivity(Activity.class);
		shadowOf(activity.getApplication()).grantPermissions(granted);
		UnityPlayer.currentActivity = activity;
		new FlashlightPlugin();
		FlashlightPlugin.SetDebug(0);
		FlashlightPlugin.init();
		// The fragment is looked up by the tag init registers it under, and a null here means init
		// did not attach it.
		return (Flashlight) activity.getFragmentManager().findFragmentByTag("flashlightController");
	}

	@Test
	public void torchGoesOnWithThePreviewThenOffAndTheCameraIsReleased() {
		Parameters params = deviceCamera(Parameters.FLASH_MODE_OFF, Parameters.FLASH_MODE_TORCH);
		Flashlight flashlight = startPlugin(Manifest.permission.CAMERA, Manifest.permission.FLASHLIGHT);
		// The camera the plug-in opened is read from its private field to check its preview and
		// release state.
		Camera camera = ReflectionHelpers.getField(flashlight, "camera");

		FlashlightPlugin.setFlashlightOn();
		// Turning on sets torch mode on the shared parameters and starts the preview.
		assertEquals(Parameters.FLASH_MODE_TORCH, params.getFlashMode());
		assertTrue(shadowOf(camera).isPreviewing());

		FlashlightPlugin.setFlashlightOff();
		// Turning off restores off mode and stops the preview, but it keeps the camera. Only
		// releaseFlashlight releases it.
		assertEquals(Parameters.FLASH_MODE_OFF, params.getFlashMode());
		assertFalse(shadowOf(camera).isPreviewing());

		FlashlightPlugin.releaseFlashlight();
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void noTorchWithoutAFlashModeOrWithOnlyOff() {
		Parameters params = deviceCamera();
		Flashlight flashlight = startPlugin(Manifest.permission.CAMERA, Manifest.permission.FLASHLIGHT);
		FlashlightPlugin.setFlashlightOn();
		// With no supported modes, the plug-in sets no flash mode and starts no preview.
		assertNull(params.getFlashMode());
		assertFalse(shadowOf((Camera) ReflectionHelpers.getField(flashlight, "camera")).isPreviewing());

		// Now off is the only supported mode, so torch is still unavailable and the mode stays
		// off.
		shadowOf(params).setSupportedFlashModes(Parameters.FLASH_MODE_OFF);
		params.setFlashMode(Parameters.FLASH_MODE_OFF);
		FlashlightPlugin.setFlashlightOn();
		assertEquals(Parameters.FLASH_MODE_OFF, params.getFlashMode());
		assertFalse(shadowOf((Camera) ReflectionHelpers.getField(flashlight, "camera")).isPreviewing());
	}

	@Test
	public void aMissingCameraPermissionIsAskedForAndTheTorchStaysOff() {
		Parameters params = deviceCamera(Parameters.FLASH_MODE_OFF, Parameters.FLASH_MODE_TORCH);
		startPlugin(Manifest.permission.FLASHLIGHT);
		FlashlightPlugin.setFlashlightOn();

		// Only CAMERA is requested, because startPlugin already granted FLASHLIGHT.
		assertArrayEquals(new String[] { Manifest.permission.CAMERA },
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertEquals(Parameters.FLASH_MODE_OFF, params.getFlashMode());
	}
}
