/*
 * Static entry point for the controllers' permission checks. One shared PermissionImplementor,
 * made when the class loads, answers both calls.
 */
package com.lorvimex.androidplugin.utils;

import android.app.Activity;

import com.lorvimex.androidplugin.permissions.PermissionImplementor;

/**
 * Static permission checks for the controllers; the checks themselves are PermissionImplementor's.
 */
public class PermissionController {

	private static final PermissionImplementor permissionImplementor = new PermissionImplementor();

	public static boolean isMNC() {
		return permissionImplementor.isMNC();
	}

	/**
	 * The activity and the whole permissions array go through unchanged; the answer is the
	 * implementor's alone.
	 */
	public static boolean hasSelfPermission(Activity activity, String[] permissions) {
		return permissionImplementor.hasSelfPermission(activity, permissions);
	}
}
