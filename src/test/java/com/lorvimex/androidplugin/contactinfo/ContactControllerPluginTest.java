/*
 * Robolectric tests for the contact plug-in. A test content provider under the contacts authority
 * stands in for the phone table, and the plug-in's static entry points are called as the game
 * would call them. setUp wires the provider, activity, plug-in and listener before each test.
 * getContact seeds the rows, starts the load and drains the main looper, so the callback has fired
 * before the assertions read results.
 */
package com.lorvimex.androidplugin.contactinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.lorvimex.androidplugin.TestRowsProvider;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactControllerPluginTest {
	/**
	 * Holds each callback outcome in arrival order. A failure is stored as the literal fail, so
	 * one list can record both kinds of outcome.
	 */
	private final List<String> results = new ArrayList<String>();

	@Before
	public void setUp() {
		// The loader's query runs at once instead of on a pool thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.buildContentProvider(TestRowsProvider.class).create(ContactsContract.AUTHORITY);
		UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
		new ContactControllerPlugin();
		ContactControllerPlugin.SetDebug(0);
		ContactControllerPlugin.init();
		ContactControllerPlugin.setContactCallbackListener(new IContactCallback() {
			public void GetContactComplete(String contacts) { results.add(contacts); }
			public void GetContactFail() { results.add("fail"); }
		});
	}

	/**
	 * The first array in rows names the columns and the rest are data rows. With no arrays at all,
	 * no table is registered for the phone URI, and that is how the second test gets the fail
	 * callback.
	 */
	private void getContact(String[]... rows) {
		TestRowsProvider.tables.clear();
		if (rows.length > 0) {
			TestRowsProvider.tables.put(Phone.CONTENT_URI, rows);
		}
		ContactControllerPlugin.getContact();
		// Draining the main looper delivers the loader's result to the listener before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void givesTwoContactsAsNameNumber() {
		String[] columns = { Phone.DISPLAY_NAME, Phone.NUMBER };
		// Each row becomes name_number, and rows are joined with commas: Ann/555 and Bob/556 give
		// Ann_555,Bob_556.
		getContact(columns, new String[] { "Ann", "555" }, new String[] { "Bob", "556" });
		assertEquals("Ann_555,Bob_556", results.get(0));
	}

	@Test
	public void givesEmptyForNoContactsAndFailForNoCursor() {
		// A header-only table yields an empty string, while no table yields fail; results.toString
		// renders the two as [, fail].
		getContact(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
		getContact();
		assertEquals("[, fail]", results.toString());
	}
}
