package com.lorvimex.androidplugin.shareintent;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the system chooser to share an image file or a link.
 */
public class ShareIntentController {
	private Activity activity;

	public ShareIntentController(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The image goes as a file Uri, so the file at path must be readable by the chosen app.
	 */
	public void shareImage(String subject, String text, String path) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_SUBJECT, subject);
		share.putExtra(Intent.EXTRA_TEXT, text);
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		activity.startActivity(Intent.createChooser(share, subject));
	}

	/**
	 * The url follows the text after a space: "Play this" and "http://a.b" give "Play this http://a.b".
	 */
	public void shareURL(String subject, String text, String url) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, subject);
		share.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		activity.startActivity(Intent.createChooser(share, subject));
	}
}
