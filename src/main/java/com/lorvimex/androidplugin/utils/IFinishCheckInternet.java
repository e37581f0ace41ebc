package com.lorvimex.androidplugin.utils;

/**
 * Told when CheckInternetConnectionTask has its answer.
 */
public interface IFinishCheckInternet {

	void checkInternetComplete(boolean isConnected);
}
