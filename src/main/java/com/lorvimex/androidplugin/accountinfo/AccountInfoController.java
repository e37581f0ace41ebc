package com.lorvimex.androidplugin.accountinfo;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Patterns;

import com.lorvimex.androidplugin.utils.PermissionController;

import java.util.ArrayList;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class AccountInfoController extends Fragment 
{
	public final static String TAG = "AccountInfoController";
	private IAccountCallback iAccountCallback;
	/**
	 * The request code routes the permission result back to onRequestPermissionsResult; any other
	 * code goes to the superclass.
	 */
	private static final int REQUEST_ACCOUNT_INFO = 771;
	
	// Account permissions
	private static String[] PERMISSIONS_ACCOUNT_INFO =
	{
		Manifest.permission.GET_ACCOUNTS,
		Manifest.permission.ACCOUNT_MANAGER,
		Manifest.permission.GET_ACCOUNTS_PRIVILEGED,
	};
	
	/**
	 * Returns false only after it has sent a permission request; every other path, including every
	 * device where isMNC() is false, returns true.
	 */
	private boolean checkPermision()
	{
		// Check if we have the account permissions
		boolean permisionRes = false;
		if(PermissionController.isMNC())
		{
		    // All three branches send the same request for the whole PERMISSIONS_ACCOUNT_INFO
		    // array, so any one of the three is enough to ask for all of them. Only GET_ACCOUNTS is
		    // one the user grants; the other two are granted to system apps alone, so only a missing
		    // GET_ACCOUNTS holds the call back.
		    if (getActivity().checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) 
		    {
		        // We don't have permission so prompt the user
				getActivity().requestPermissions(PERMISSIONS_ACCOUNT_INFO,REQUEST_ACCOUNT_INFO);
		    }
		    else if (getActivity().checkSelfPermission(Manifest.permission.ACCOUNT_MANAGER) != PackageManager.PERMISSION_GRANTED
		    		&& getActivity().shouldShowRequestPermissionRationale(Manifest.permission.ACCOUNT_MANAGER)) 
		    {
		        // We don't have permission so prompt the user
				getActivity().requestPermissions(PERMISSIONS_ACCOUNT_INFO,REQUEST_ACCOUNT_INFO);
		    }
		    else if (getActivity().checkSelfPermission(Manifest.permission.GET_ACCOUNTS_PRIVILEGED) != PackageManager.PERMISSION_GRANTED
		    		&& getActivity().shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS_PRIVILEGED)) 
		    {
		        // We don't have permission so prompt the user
				getActivity().requestPermissions(PERMISSIONS_ACCOUNT_INFO,REQUEST_ACCOUNT_INFO);
		    }
		    else
		    {
		    	permisionRes = true;
		    }
		}
		else
		{
			permisionRes = true;
		}
		return permisionRes;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		// init calls getActivity(), so it runs only once the host activity exists.
		super.onActivityCreated(savedInstanceState);
		init();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    }
    
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if(requestCode == REQUEST_ACCOUNT_INFO)
		{
			if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{

			}
		}
		else
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	public void init()
    {
		if(this.checkPermision() == true)
		{

		}
    }

	/**
	 * Results go only to iAccountCallback, and only when permission is held. With no permission
	 * nothing is reported, not even GetAccountFail.
	 */
	public void getEmail()
	{
		if(this.checkPermision())
		{
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			Pattern phonePattern = Patterns.PHONE;
			AccountManager am = AccountManager.get(this.getActivity().getBaseContext());
			Account[] accounts = am.getAccounts();
			String accountEmail = null;
			String phoneNumber = null;
			String contactId = null;
			String name = null;
			// The first account name seeds the contact query. The loop starts at index 0, so every
			// name is sorted into accountEmail or phoneNumber, and the first name is in the query
			// twice, which matches the same rows.
			if(accounts.length > 0 && accounts[0].name != null) 
			{
				String firstAccountEmail = accounts[0].name;
				String selectionArgument = "data1 = ?";
				ArrayList<String> SelectionList = new ArrayList<String>();
				SelectionList.add(firstAccountEmail);
				for (int i = 0; i < accounts.length; i++)
				{ 
					// Each name adds one placeholder, so the argument count always equals
					// SelectionList's size. For example, two accounts give "data1 = ? or data1 =
					// ? or data1 = ?" with three arguments.
					selectionArgument += " or data1 = ?";
					SelectionList.add(accounts[i].name);
					// The email pattern is tested first, so a name that matches both patterns
					// counts only as an email.
					if(emailPattern.matcher(accounts[i].name).matches()) 
					{
						if (accountEmail == null) 
						{
							accountEmail = accounts[i].name;
						}
						else 
						{
							accountEmail = accountEmail+","+accounts[i].name;
						}
					} else if(phonePattern.matcher(accounts[i].name).matches()) 
					{ 
						if(phoneNumber == null) 
						{
							phoneNumber = accounts[i].name;
						}
						else 
						{
							phoneNumber = phoneNumber+","+accounts[i].name;
						}
					}
				}

				String[] selectionArguments = SelectionList.toArray(new String[SelectionList.size()]);

				ContentResolver cr = getActivity().getContentResolver();
			
				// Contacts matching any of the account names
				Cursor curs = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
					selectionArgument, 
					selectionArguments, null);
				// Each row overwrites contactId, so the phone lookup uses the id from the last
				// matching row.
				while(curs.moveToNext()) {
					contactId = curs.getString(curs.getColumnIndex("contact_id"));
					curs.getString(curs.getColumnIndex("data1"));
					String displayName = curs.getString(curs.getColumnIndex("display_name")); 
					if (name == null || displayName.length() > name.length()) { // Keep the longest name.
						name = displayName; 
					}
				}
				curs.close();

				if(contactId != null) 
				{
					Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,"contact_id = ?", new String[] { contactId }, null);
					while(phones.moveToNext()) {
						phones.getString(phones.getColumnIndex("data1"));
					}
					phones.close();
				}
			}
			
			if (iAccountCallback != null)
			{
				// These cases run from the most data to the least. The call fails only when no
				// email was found; a name or phone without an email still counts as a failure.
				if (accountEmail != null && name != null && phoneNumber != null) 
				{
					// Name and phones share one argument. For example, "Ann" with phones "555,556"
					// gives "Ann,555,556".
					iAccountCallback.GetAccountComplete(accountEmail, name+","+phoneNumber);
				} 
				else if (accountEmail != null && name != null) 
				{
					iAccountCallback.GetAccountComplete(accountEmail, name);
				} 
				else if (accountEmail != null) 
				{
					iAccountCallback.GetAccountComplete(accountEmail, "");
				} 
				else 
				{
					iAccountCallback.GetAccountFail();
				}
			}
		}
	}	
	public String getEmailAccount()
	{
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		AccountManager am = AccountManager.get(this.getActivity().getBaseContext());
		Account[] accounts = am.getAccounts();
		
		String AccountName = "";
		// Get all the accounts from Account Manager and keep the last one that matches the email pattern
		for(Account acc: accounts)
		{
			if(emailPattern.matcher(acc.name).matches()) 
			{ 
				// get account name
				AccountName = acc.name+"_";
			}
		}
		
		showToastMessage("[DeviceInfoController] getEmailAccount "+AccountName);
		return AccountName;
	}
	
	public void setEmailAccountCallbackListener(IAccountCallback _iAccountCallback)
	{
		iAccountCallback = _iAccountCallback;
	}
	
	// Intentionally does nothing
    void showToastMessage(String msg)
	{
	}
}
