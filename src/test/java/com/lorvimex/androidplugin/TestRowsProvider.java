package com.lorvimex.androidplugin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's part in tests: a provider (contacts, media) answering each queried Uri with the
 * rows put in tables (first row: column names), or with a null cursor for a Uri it lacks. As the
 * media provider it also answers the scan of a file that a camera app is to write.
 */
public class TestRowsProvider extends ContentProvider {
	public static final Map<Uri, String[][]> tables = new HashMap<Uri, String[][]>();

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[][] table = tables.get(uri);
		if (table == null) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(table[0]);
		for (int i = 1; i < table.length; i++) {
			cursor.addRow(table[i]);
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
		return out;
	}
}
