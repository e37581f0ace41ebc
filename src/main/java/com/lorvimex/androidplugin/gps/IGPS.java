/*
 * Location events passed to the game: a first fix or its failure, later changes, raw NMEA
 * sentences with their timestamps, and GPS status.
 */
package com.lorvimex.androidplugin.gps;

/**
 * Callback that the game implements (Unity: AndroidJavaProxy).
 */
public interface IGPS {

	void GetLocationComplete(double latitude, double longitude);
	void GetLocationCompleteInformation(String information);
	void GetLocationFail();
	void LocationChange(double latitude, double longitude);
	void LocationChangeInformation(String information);
	void NmeaReceived(long timestamp, String nmea);
	void EnableGPS(String status);
}
