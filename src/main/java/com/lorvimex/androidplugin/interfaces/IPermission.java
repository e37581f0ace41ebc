/*
 * A check of whether an activity holds one named permission.
 */
package com.lorvimex.androidplugin.interfaces;

import android.app.Activity;

/**
 * A runtime-permission check.
 */
public interface IPermission {

	boolean checkPermission(Activity activity, String permissionName);
}
