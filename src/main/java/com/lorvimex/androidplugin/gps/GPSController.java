/*
 * Tracks the device location through LocationManager and passes fixes, NMEA sentences and provider
 * on or off events to an IGPS listener. A caller constructs it with an Activity and may call init
 * and setLocationChangeListener. startGPS then picks a provider by Criteria and registers for
 * updates, and stopUsingGPS unregisters. Latitude, longitude, speed, altitude, bearing and
 * accuracy are cached fields refreshed by getLocation and onLocationChanged; the getters return
 * them and, when no fix is held, first call getLocation. Permission checks, system services and
 * dialogs all go through the stored activity, not this class's own Activity base.
 */
package com.lorvimex.androidplugin.gps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.lorvimex.androidplugin.utils.PermissionController;

@SuppressLint("NewApi")
public class GPSController extends Activity implements GpsStatus.NmeaListener, LocationListener {
	// Permission variables
	private static final int REQUEST_ACCESS_FINE_LOCATION = 74;
	/**
	 * Codes for the single-permission requests made by getLocation and startGPS;
	 * onRequestPermissionsResult handles these two and forwards any other code to activity.
	 */
	private static final int REQUEST_ACCESS_COARSE_LOCATION = 73;
	/**
	 * Both must be granted for isOkToContinue and stopUsingGPS to proceed when isMNC holds.
	 */
	private static String[] PERMISSIONS_GPS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
	// The minimum distance to change Updates in meters
	private long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

	// The minimum time between updates in milliseconds
	private long MIN_TIME_BW_UPDATES = 1000 * 60; // 1 minute

	// Declaring a Location Manager
	protected LocationManager locationManager = null;
	// Creating a criteria object to retrieve provider
	private Criteria criteria = null;
	// GPS status
	private int gpsStatus = 0;
	// speed
	private float speed = 0f;
	private double altitude = 0;
	/**
	 * Set only in startGPS when a fix is read while an earlier one is held; otherwise it keeps its
	 * last value, 0 at first, and still ends every information string.
	 */
	private float distanceInMeters;
	// bearing
	private float bearing = 0f;
	private float accuracy = 0f;
	/**
	 * Chosen by startGPS; null until then.
	 */
	private String provider;
	
	public static final String TAG = "GPSController";

	// Flag for GPS status
	boolean isGPSEnabled = false;

	// Flag for network status
	boolean isNetworkEnabled = false;

	// Flag for whether a location can be obtained
	boolean canGetLocation = false;

	/**
	 * Latest fix, or null until getLocation, startGPS or onLocationChanged sets one; the getters
	 * call getLocation only while it is null.
	 */
	private Location location; // Location
	private double latitude; // Latitude
	private double longitude; // Longitude

	private Location prevLocation;
	// Listener notified of location events
	private IGPS igps = null;
	/**
	 * Stops startGPS and getLocation from adding the NMEA listener twice; stopUsingGPS clears it
	 * after removing the listener.
	 */
	private boolean hasNmea = false;
	private boolean hasStart = false;
	/**
	 * False until init sets it.
	 */
	private boolean isDebug;
	private Activity activity;

	public GPSController(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * Checks without requesting. Only getLatitude and getLongitude use it, and when it fails they
	 * return the cached value, 0 before any fix.
	 */
	private boolean isOkToContinue(){
		boolean hasPermission = true;
		
		if(PermissionController.isMNC()){
			for (String permission : PERMISSIONS_GPS){
				if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					hasPermission = false;
					break;
				}
			}
		}
		return hasPermission;
	}
	
	/**
	 * Neither button changes this object: the positive one opens the system location settings and
	 * the negative one just closes the dialog.
	 */
	public void buildAlertMessageNoGps(String title, String message, String positiveButton, String negativeButton) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				activity.startActivity(gpsOptionsIntent);
			}
		});
		builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel(); 
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	public boolean canGetLocation() {
		return this.canGetLocation;
	}

	/**
	 * Fetches locationManager when startGPS has not, since reading the provider state needs no
	 * permission.
	 */
	public boolean checkEnable() {
		boolean result = true;
		if (locationManager == null) {
			locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		}
		isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
		// Either provider is enough, so GPS off with network on still sets canGetLocation to true.
		if (!isGPSEnabled && !isNetworkEnabled) {
			// no network provider is enabled
			this.canGetLocation = false;
			result = false;
			if (isDebug) {
				showToastMessage("GPSController enable: " + canGetLocation);
			}
		} else {
			this.canGetLocation = true;
			if (isDebug) {
				showToastMessage("GPSController enable: " + canGetLocation);
			}
		}
		
		return result;
	}

	/**
	 * getLocation(false) fills location without listener callbacks; with no fix, the cached
	 * altitude, 0 at first, is returned. Unlike getLatitude, there is no permission check here, so
	 * getLocation may issue a request.
	 */
	public double getAltitude() {
		if (location == null) {
			if (!this.canGetLocation) {
				this.checkEnable();
			}
			this.getLocation(false);
		}
		if (location != null) {
			if (location.hasAltitude()) {
				altitude = location.getAltitude();
			} else {
				showToastMessage("GPSController no altitude available: " + speed);
			}
		}
		if (isDebug) {
			showToastMessage("GPSController getAltitude: " + altitude);
		}
		return altitude;
	}

	public float getBearing() {
		if (location == null) {
			if (!this.canGetLocation) {
				this.checkEnable();
			}
			this.getLocation(false);
		}
		if (location != null) {
			if (location.hasBearing()) {
				bearing = location.getBearing();
			} else {
				showToastMessage("GPSController no bearing availble: " + speed);
			}
		}
		if (isDebug) {
			showToastMessage("GPSController getBearing: " + bearing);
		}
		return bearing;
	}

	public double getLatitude() {
		if (isOkToContinue()){
			if (location == null) {
				if (!this.canGetLocation) {
					this.checkEnable();
				}
				this.getLocation(false);
			}
			if (location != null) {
				latitude = location.getLatitude();
			}
			if (isDebug) {
				showToastMessage("GPSController getLatitude: " + latitude);
			}
		}
		return latitude;
	}

	/**
	 * Tries the network provider first and GPS only when that left no fix. On M and later, coarse
	 * must be granted before fine is checked. A missing one is requested, and this then just returns
	 * the current location field.
	 */
	public Location getLocation(boolean notifyListener) {
		// Stays false while a request is pending, which blocks both provider reads below.
		boolean hasPermission = false;
		if(PermissionController.isMNC()){
			//check for permission
			int hasCoarseLocationPermission = activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
			if (hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
				activity.requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_ACCESS_COARSE_LOCATION);
			}
			else{
				int hasFineLocationPermission = activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
				if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
					activity.requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_ACCESS_FINE_LOCATION);
				}
				else{
					hasPermission = true;
				}
			}
		}
		else{
			hasPermission = true;
		}
		
		// checkEnable fetches locationManager if startGPS has not.
		if(!this.canGetLocation) {
			this.checkEnable();
		}
		
		try {
			// First get location from Network Provider
			if (isNetworkEnabled && hasPermission) {
				if (!hasNmea) {
					locationManager.addNmeaListener(this);
					hasNmea = true;
				}
				// Registers this object for network updates with the current thresholds;
				// stopUsingGPS removes it.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
				if (locationManager != null) {
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (location != null) {
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						speed = location.getSpeed();
						altitude = location.getAltitude();
						bearing = location.getBearing();
						accuracy = location.getAccuracy();
						if (igps != null && notifyListener) {
							igps.GetLocationComplete(latitude, longitude);
							// The information string is latitude, longitude, speed, altitude,
							// bearing, accuracy and distance joined by commas, e.g.
							// "51.5,-0.12,0.0,35.0,0.0,20.0,0.0".
							igps.GetLocationCompleteInformation(latitude + "," + longitude + "," + speed + "," + altitude + "," + bearing + "," + accuracy + "," + distanceInMeters);
						}
					}
				}
			}

			// If GPS enabled, get latitude/longitude using GPS Services
			if (isGPSEnabled) {
				// GPS is read only when location is still null, so when the network provider is
				// off, an older fix held in location also skips it.
				if (location == null && hasPermission) {
					if (!hasNmea) {
						locationManager.addNmeaListener(this);
						hasNmea = true;
					}
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
					if (locationManager != null) {
						location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
							speed = location.getSpeed();
							altitude = location.getAltitude();
							bearing = location.getBearing();
							accuracy = location.getAccuracy();
							if (igps != null && notifyListener) {
								igps.GetLocationComplete(latitude, longitude);
								igps.GetLocationCompleteInformation(latitude + "," + longitude + "," + speed + "," + altitude + "," + bearing + "," + accuracy + "," + distanceInMeters);
	
							}
						}
					}
				}
			}
			if (isDebug) {
				showToastMessage("GPSController getLocation");
			}
		} catch (Exception e) {
			if (igps != null && notifyListener) {
				igps.GetLocationFail();
			}
			if (isDebug) {
				showToastMessage("GPSController getLocation failed");
			}
			e.printStackTrace();
		}
		// May be an older fix or null, not only one read by this call.
		return location;
	}

	public double getLongitude() {
		if (isOkToContinue()){
			if (location == null) {
				if (!this.canGetLocation) {
					this.checkEnable();
				}
				this.getLocation(false);
			}
			if (location != null) {
				longitude = location.getLongitude();
			}
			if (isDebug) {
				showToastMessage("GPSController getLongitude: " + longitude);
			}
		}
		return longitude;
	}
	
	public String getProvider() {
		return provider;
	}

	public float getSpeed() {
		if (location == null) {
			if (!canGetLocation) {
				this.checkEnable();
			}
			this.getLocation(false);
		}
		if (location != null) {
			if (location.hasSpeed()) {
				speed = location.getSpeed();
			} else {
				showToastMessage("GPSController no speed availble: " + speed);
			}
		}
		if (isDebug) {
			showToastMessage("GPSController getSpeed: " + speed);
		}
		return speed;
	}

	public int getStatus() {
		return gpsStatus;
	}

	/**
	 * Only stores values. They apply to update registrations made after this call, and if startGPS
	 * runs first it uses the defaults of 60000 ms and 10 m.
	 */
	public void init(final boolean isDebug, final long MIN_TIME_BW_UPDATES, final long MIN_DISTANCE_CHANGE_FOR_UPDATES) {
		this.isDebug = isDebug;
		this.MIN_TIME_BW_UPDATES = MIN_TIME_BW_UPDATES;
		this.MIN_DISTANCE_CHANGE_FOR_UPDATES = MIN_DISTANCE_CHANGE_FOR_UPDATES;
	}

	/**
	 * The new fix is kept in location as well, so the getters that read location return it.
	 */
	@Override
	public void onLocationChanged(Location locationIn) {
		location = locationIn;
		latitude = locationIn.getLatitude();
		longitude = locationIn.getLongitude();
		speed = locationIn.getSpeed();
		altitude = locationIn.getAltitude();
		bearing = locationIn.getBearing();
		accuracy = locationIn.getAccuracy();
		// The listener receives the coordinates and the same comma-joined information string that
		// getLocation sends.
		if (igps != null) {
			igps.LocationChange(latitude, longitude);
			igps.LocationChangeInformation(latitude + "," + longitude + "," + speed + "," + altitude + "," + bearing + "," + accuracy + "," + distanceInMeters);
		}
		if (isDebug) {
		}
	}

	/**
	 * Results of requests made through activity are delivered to that activity, so this method
	 * runs only when code calls it, and neither handled case acts on the result.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
	        String permissions[], int[] grantResults) {
	    switch (requestCode) {
	        case REQUEST_ACCESS_COARSE_LOCATION: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                // nothing further to do once granted
	            }
	            return;
	        }
	        case REQUEST_ACCESS_FINE_LOCATION:{
	        	// If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                // nothing further to do once granted
	            }
	            return;
	        }
	        default:
	            activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	}
	
	@Override
	public void onNmeaReceived(long timestamp, String nmea) {
		if (igps != null) {
			igps.NmeaReceived(timestamp, nmea);
		}

	}

	/**
	 * The provider name is not passed on, so the listener cannot tell which provider changed.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		if (igps != null) {
			igps.EnableGPS("Disable");
		}
		if (isDebug) {
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		if (igps != null) {
			igps.EnableGPS("Enable");
		}
		if (isDebug) {
		}
	}

	/**
	 * getStatus returns this value, which is 0 before any callback.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		this.gpsStatus = status;
		if (isDebug) {
		}
	}

	/**
	 * criteria exists only once startGPS has run, and startGPS sets coarse accuracy each time it
	 * picks a provider.
	 */
	public void setCoarseLocation() {
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	}

	public void setFineLocation() {
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
	}

	public void setLocationChangeListener(IGPS igpsListener) { 
		igps = igpsListener;
	}
	
	// Debug messages are currently discarded
	void showToastMessage(String message) {
	}

	/**
	 * hasStart is set only when permission is held, so a call made while it was missing can be
	 * repeated after the grant. stopUsingGPS clears the flag.
	 */
	public void startGPS() {
		// Repeated calls do nothing until stopUsingGPS clears hasStart.
		if(!hasStart) {
			boolean hasPermission = false;
			if(PermissionController.isMNC()){
				//check for permission
				int hasCoarseLocationPermission = activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
				if (hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
					activity.requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_ACCESS_COARSE_LOCATION);
				}
				else{
					int hasFineLocationPermission = activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
					if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
						activity.requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_ACCESS_FINE_LOCATION);
					}
					else{
						hasPermission = true;
					}
				}
			}
			else{
				hasPermission = true;
			}
			
			if (isDebug) { 
				showToastMessage("GPSController init: MIN_TIME_BW_UPDATES " + MIN_TIME_BW_UPDATES + " MIN_DISTANCE_CHANGE_FOR_UPDATES " + MIN_DISTANCE_CHANGE_FOR_UPDATES); 
			}
			
			if (hasPermission){
				hasStart = true;
				if (locationManager == null) {
					locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
				}
				if (!hasNmea) {
					locationManager.addNmeaListener(this);
					hasNmea = true;
				}
				// Creating a criteria object to retrieve provider
				if (criteria == null) {
					criteria = new Criteria();
				}
				setCoarseLocation();
				criteria.setCostAllowed(false);
				// false lets getBestProvider pick a provider that is turned off, and disallowing
				// cost excludes providers that may charge.
				provider = locationManager.getBestProvider(criteria, false);
				// On a first start only the last-known fix is read. On a later start the held fix
				// becomes prevLocation, and distanceInMeters becomes the metres between it and the
				// new one; for example, fixes 250 m apart give 250.
				if (prevLocation == null && location == null) {
					location = locationManager.getLastKnownLocation(provider);
				} else {
					prevLocation = location;
					location = locationManager.getLastKnownLocation(provider);
					if (location != null && prevLocation != null) {
						distanceInMeters = location.distanceTo(prevLocation);
					}
				}
				locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
				if (location != null) {
					// Reporting the last-known fix at once gives the listener a position before
					// the first update arrives.
					this.onLocationChanged(location);
				}
			}
		
		}
	}

	/**
	 * When isMNC holds, nothing is stopped unless both permissions are granted; in that case
	 * hasStart stays set and startGPS keeps doing nothing.
	 */
	public void stopUsingGPS() {
		boolean stop = false;
		if(PermissionController.isMNC()){
			boolean hasPermission = true;
			for (String permission : PERMISSIONS_GPS){
				if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					hasPermission = false;
					break;
				}
			}
			
			if (hasPermission){
				stop = true;
				
			}
		}
		else{
			stop = true;
		}
		
		if(stop){
			if (locationManager != null) {
				// removeUpdates drops every registration of this listener, including those made by
				// getLocation.
				locationManager.removeUpdates(this);
				if (hasNmea) {
					locationManager.removeNmeaListener(this);
					hasNmea = false;
				}
				if (hasStart) {
					hasStart = false;
				}
			}
			if (isDebug) {
				showToastMessage("GPSController stoping GPS...");
			}
		}
	}

}
