package com.lorvimex.androidplugin.internetchecker;

/**
 * Told when the network state changes; InternetChecker implements it.
 */
public interface IInternetChecker {

	void onReceive();
}
