package com.lorvimex.androidplugin.permissions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lorvimex.androidplugin.interfaces.IPermission;

/**
 * checkSelfPermission exists only from API 23, and the lint check is suppressed for the whole
 * class.
 */
@SuppressLint("NewApi")
public class PermissionImplementor implements IPermission {

	public PermissionImplementor()
	{
		
	}
	
	@Override
	public boolean checkPermission(Activity activity,String permissionName) {
		return activity.checkSelfPermission(permissionName)==PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * Return whether the application has the given permission. If this API 
     * is not supported, it always returns true.
	 *
	 */
	public boolean hasSelfPermission(Activity activity,String permission)
	{
		return !isMNC() || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
	/**
	 * Return whether the application has the given permissions. If this API 
     * is not supported, it always returns true.
	 *
	 */
	public boolean hasSelfPermission(Activity activity, String[] permissions) {
		if (!isMNC()) {
            return true;
        }

        // The loop returns at the first permission not granted. An empty array yields true.
        for (String perm : permissions) {
            if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
	
	public boolean isMNC()
	{
		// Runtime permissions exist from API 23 on (and on its "MNC" preview).
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || "MNC".equals(Build.VERSION.CODENAME);
	}
}
