package com.lorvimex.androidplugin.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Headless fragment that lets the user pick one or several images from the gallery and passes
 * their file paths, joined by commas, to the callback.
 */
@SuppressLint("NewApi")
public class ImageController extends Fragment
{
    private static final int PICK_IMAGE_REQUEST_CODE = 200;
    private IImageCallback imagePickerCallbackListener;

    public void GetImage()
    {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
    }

    /**
     * The picked images come back in the result's ClipData.
     */
    public void GetImages()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE || imagePickerCallbackListener == null)
            return;
        try {
            if (resultCode == Activity.RESULT_OK) {
                // One image gives "/sdcard/DCIM/a.jpg", two give "/sdcard/DCIM/a.jpg,/sdcard/DCIM/b.jpg".
                String paths = "";
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        paths += (i == 0 ? "" : ",") + getPath(clipData.getItemAt(i).getUri());
                    }
                } else {
                    paths = getPath(data.getData());
                }
                imagePickerCallbackListener.GetImageComplete(paths);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                imagePickerCallbackListener.GetImageCancel();
            } else {
                imagePickerCallbackListener.GetImageFail();
            }
        } catch (Exception e) {
            // Missing data or a Uri without a path is reported as a failure.
            imagePickerCallbackListener.GetImageFail();
        }
    }

    /**
     * The path of a file Uri, or the MediaStore DATA column of a content Uri.
     */
    private String getPath(Uri uri)
    {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
            return uri.getPath();
        Cursor cursor = getActivity().getContentResolver().query(uri,
                new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } finally {
            cursor.close();
        }
    }

    public void setImagePickerCallbackListener(IImageCallback imagePickerCallbackListener)
    {
        this.imagePickerCallbackListener = imagePickerCallbackListener;
    }
}
