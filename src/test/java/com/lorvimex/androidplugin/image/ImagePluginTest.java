/*
 * Robolectric test of the image picker plug-in through one single pick, one multiple pick and one
 * cancel, all on the same activity and listener. A test content provider under the MediaStore
 * authority maps a content URI to a file path in its DATA column, while a file URI gives its path
 * directly. results collects each callback, so the final string shows the paths returned for each
 * request, followed by the cancel.
 */
package com.lorvimex.androidplugin.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.lorvimex.androidplugin.TestRowsProvider;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagePluginTest {

	@Test
	public void picksOneOrTwoImagesOrCancels() {
		final List<String> results = new ArrayList<String>();
		Activity activity = Robolectric.setupActivity(Activity.class);
		UnityPlayer.currentActivity = activity;
		ShadowActivity shadowActivity = shadowOf(activity);
		// The gallery: one image in the MediaStore, one plain file.
		Robolectric.buildContentProvider(TestRowsProvider.class).create(MediaStore.AUTHORITY);
		// A content URI under the external images table, which the provider row maps to its file
		// path.
		Uri image = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		// The first row is the column header and the second row holds the value.
		TestRowsProvider.tables.put(image, new String[][] { { MediaStore.Images.Media.DATA }, { "/sdcard/DCIM/a.jpg" } });
		Uri file = Uri.parse("file:///sdcard/DCIM/b.jpg");

		new ImagePlugin();
		ImagePlugin.SetDebug(0);
		ImagePlugin.init();
		ImagePlugin.setImagePickerCallbackListener(new IImageCallback() {
			public void GetImageComplete(String paths) { results.add(paths); }
			public void GetImageCancel() { results.add("cancel"); }
			public void GetImageFail() { results.add("fail"); }
		});
		// Called at once after init, with no frame between.
		ImagePlugin.getImage();
		// The pick request the plug-in started, which the test answers as a gallery would.
		Intent request = shadowActivity.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, request.getAction());
		// A single pick arrives as the result intent's data URI and is reported as one path.
		shadowActivity.receiveResult(request, Activity.RESULT_OK, new Intent().setData(image));

		ImagePlugin.getImages();
		request = shadowActivity.getNextStartedActivityForResult().intent;
		// getImages asks the picker to allow multiple selection.
		assertEquals(true, request.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
		Intent picked = new Intent();
		// Multiple picks arrive as ClipData items, here one content URI and one file URI, and are
		// reported as their paths joined by a comma.
		ClipData clipData = ClipData.newRawUri("images", image);
		clipData.addItem(new ClipData.Item(file));
		picked.setClipData(clipData);
		shadowActivity.receiveResult(request, Activity.RESULT_OK, picked);

		ImagePlugin.getImage();
		// A cancelled result with no data produces the cancel callback.
		shadowActivity.receiveResult(shadowActivity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

		assertEquals("[/sdcard/DCIM/a.jpg, /sdcard/DCIM/a.jpg,/sdcard/DCIM/b.jpg, cancel]", results.toString());
	}
}
