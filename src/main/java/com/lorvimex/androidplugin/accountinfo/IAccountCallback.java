package com.lorvimex.androidplugin.accountinfo;

/**
 * Callback that the game implements (Unity: AndroidJavaProxy).
 */
public interface IAccountCallback {

	void GetAccountComplete(String email, String displayName);
	void GetAccountFail();
}
