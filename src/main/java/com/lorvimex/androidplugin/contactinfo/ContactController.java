package com.lorvimex.androidplugin.contactinfo;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;

/**
 * Headless fragment that loads the phone contacts through its loader and passes them to the
 * callback as "name_number" entries joined by commas.
 */
@SuppressLint("NewApi")
public class ContactController extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final int CONTACT_LOADER_ID = 0;
	private IContactCallback iContactCallback;

	private static final String[] PROJECTION = {
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER
	};

	/**
	 * Starts the loader the first time and restarts it on later calls, so each call queries the
	 * contacts again. The fragment must be attached.
	 */
	public void getContactsTask() {
		if (getLoaderManager().getLoader(CONTACT_LOADER_ID) == null) {
			getLoaderManager().initLoader(CONTACT_LOADER_ID, null, this);
		} else {
			getLoaderManager().restartLoader(CONTACT_LOADER_ID, null, this);
		}
	}

	public void destroyLoader() {
		getLoaderManager().destroyLoader(CONTACT_LOADER_ID);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				PROJECTION, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (iContactCallback == null) {
			return;
		}
		if (cursor == null) {
			iContactCallback.GetContactFail();
			return;
		}
		// Two contacts give "Ann_555,Bob_556"; no contacts give "". The loader owns the cursor
		// and closes it.
		String result = "";
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			String entry = cursor.getString(cursor.getColumnIndex(PROJECTION[0])) + "_"
					+ cursor.getString(cursor.getColumnIndex(PROJECTION[1]));
			result += result.equals("") ? entry : "," + entry;
		}
		iContactCallback.GetContactComplete(result);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	public void setContactControllerCallbackListener(IContactCallback iContactCallback) {
		this.iContactCallback = iContactCallback;
	}
}
