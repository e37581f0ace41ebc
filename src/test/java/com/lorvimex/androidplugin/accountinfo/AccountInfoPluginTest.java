/*
 * Checks how the account plug-in reports an email and display name. setUp makes an activity,
 * grants GET_ACCOUNTS and registers TestRowsProvider as the contacts provider with one email row
 * and a phone table with no rows. It then inits the plug-in, attaches a listener and turns the
 * main looper once. Each test adds accounts to the shadow AccountManager, calls getAccount and
 * compares the callbacks gathered in results. No looper turn follows getAccount, so every expected
 * callback must already have run when the assertion reads results.
 */
package com.lorvimex.androidplugin.accountinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.lorvimex.androidplugin.TestRowsProvider;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoPluginTest {
	private final List<String> results = new ArrayList<String>();
	private ShadowAccountManager accounts;
	private Activity activity;
	private final IAccountCallback listener = new IAccountCallback() {
		public void GetAccountComplete(String email, String displayName) { results.add(email + "|" + displayName); }
		public void GetAccountFail() { results.add("fail"); }
	};

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(Activity.class);
		UnityPlayer.currentActivity = activity;
		// Granted here for every test; the denial test revokes it afterwards.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		accounts = shadowOf(AccountManager.get(activity));
		// The contact whose email row matches an account name; it has no phone.
		Robolectric.buildContentProvider(TestRowsProvider.class).create(ContactsContract.AUTHORITY);
		TestRowsProvider.tables.put(Email.CONTENT_URI, new String[][] {
				{ "contact_id", "data1", "display_name" }, { "1", "ann@example.com", "Ann Lee" } });
		// A header-only table, so a phone query gets an empty cursor rather than the null that a
		// Uri missing from tables would give.
		TestRowsProvider.tables.put(Phone.CONTENT_URI, new String[][] { { "data1" } });
		new AccountInfoPlugin();
		AccountInfoPlugin.SetDebug(0);
		AccountInfoPlugin.init();
		AccountInfoPlugin.setAccountCallbackListener(listener);
		// Runs whatever init and the listener setup posted to the main looper;
		// answersACallMadeRightAfterInit covers the case without this turn.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void givesTheEmailOfTheFirstAccountWithTheName() {
		accounts.addAccount(new Account("ann@example.com", "com.google"));
		// Only the first account's name has an email row, and exactly one success entry is
		// expected.
		accounts.addAccount(new Account("gamer42", "com.example"));
		AccountInfoPlugin.getAccount();
		assertEquals("[ann@example.com|Ann Lee]", results.toString());
	}

	@Test
	public void failsWithoutAnEmailAccount() {
		// gamer42 has no email row, so a single "fail" is expected.
		accounts.addAccount(new Account("gamer42", "com.example"));
		AccountInfoPlugin.getAccount();
		assertEquals("[fail]", results.toString());
	}

	@Test
	public void asksForTheAccountsPermissionAndReadsNothingWithoutIt() {
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
		accounts.addAccount(new Account("ann@example.com", "com.google"));
		AccountInfoPlugin.getAccount();
		// Without the permission no callback at all is expected, only a request for GET_ACCOUNTS
		// on the activity.
		assertEquals("[]", results.toString());
		assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void answersACallMadeRightAfterInit() {
		accounts.addAccount(new Account("ann@example.com", "com.google"));
		// A second init and listener, with no looper turn before getAccount, must still yield
		// exactly one success entry.
		AccountInfoPlugin.init();
		AccountInfoPlugin.setAccountCallbackListener(listener);
		AccountInfoPlugin.getAccount();
		assertEquals("[ann@example.com|Ann Lee]", results.toString());
	}
}
