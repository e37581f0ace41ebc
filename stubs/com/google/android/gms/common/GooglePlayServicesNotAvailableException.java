package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' exception (the service is on a device, which these machines lack).
 */
public class GooglePlayServicesNotAvailableException extends Exception {

	public GooglePlayServicesNotAvailableException(int errorCode) {
		super("Google Play services not available: " + errorCode);
	}
}
