package com.lorvimex.androidplugin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Saves and loads string lists in a private SharedPreferences file, stored as a string set the way
 * SharedPrefController stores arrays.
 */
public class SaveController {

	private Context context;

	public SaveController(Context context) {
		this.context = context;
	}

	public void saveArrayString(String prefName, String key, ArrayList<String> values) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
		editor.putStringSet(key, new HashSet<String>(values));
		editor.commit();
	}

	/**
	 * Returns null when nothing was saved under key.
	 */
	public ArrayList<String> loadArrayString(String prefName, String key) {
		Set<String> set = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getStringSet(key, null);
		return set == null ? null : new ArrayList<String>(set);
	}
}
