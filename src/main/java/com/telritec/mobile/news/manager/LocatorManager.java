package com.telritec.mobile.news.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

/**
 * Keeps the device location up to date through Android's location service. init starts listening
 * to the enabled providers (once the location permission is granted); getLocation gives the
 * newest location known, from the updates or the providers' last known locations.
 */
public class LocatorManager {

	private static LocationManager	sLocationManager;
	/**
	 * The last location received from the updates, null until one arrives.
	 */
	private static Location			sLocation;
	private static boolean			sIsListening = false;

	private static final LocationListener sLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			sLocation = location;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Start listening to the location updates of the enabled providers. Does nothing while the
	 * location permission is missing, or when already listening.
	 */
	public static void init(Context context) {
		if (sLocationManager == null) {
			sLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		}
		if (!sIsListening && hasLocationPermission(context)) {
			for (String provider : sLocationManager.getProviders(true)) {
				// The updates arrive on the main thread, whatever thread calls init.
				sLocationManager.requestLocationUpdates(provider, 0, 0, sLocationListener, Looper.getMainLooper());
			}
			sIsListening = true;
		}
	}

	/**
	 * @return the newest location known, or null if there is none yet, if init was not called or
	 * if the location permission is missing
	 */
	public static Location getLocation(Context context) {
		if (sLocationManager == null || !hasLocationPermission(context)) {
			return null;
		}
		Location location = sLocation;
		for (String provider : sLocationManager.getProviders(true)) {
			Location lastKnownLocation = sLocationManager.getLastKnownLocation(provider);
			if (lastKnownLocation != null && (location == null || lastKnownLocation.getTime() > location.getTime())) {
				location = lastKnownLocation;
			}
		}
		return location;
	}

	/**
	 * Stop listening to the location updates; init starts again.
	 */
	public static void unregisterLocationListener() {
		if (sIsListening) {
			sLocationManager.removeUpdates(sLocationListener);
			sIsListening = false;
		}
	}

	private static boolean hasLocationPermission(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}
}
