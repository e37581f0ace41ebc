package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' exception (the service is on a device, which these machines lack).
 */
public class GooglePlayServicesRepairableException extends Exception {

	public GooglePlayServicesRepairableException(String message) {
		super(message);
	}
}
