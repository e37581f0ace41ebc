package com.lorvimex.androidplugin.contactinfo;

/**
 * Callback that the game implements (Unity: AndroidJavaProxy).
 */
public interface IContactCallback {

	void GetContactComplete(String contacts);
	void GetContactFail();
}
