/*
 * Gets one location fix for a caller by listening to the GPS and network providers at once, and
 * falls back to the newest last-known location after 20 seconds. getLocation resets the shared
 * state, registers both listeners and schedules GetLastLocation on a new Timer. Whichever listener
 * or timer task first wins claimResult delivers the result; the others return without calling
 * back. The LocationResult callback can receive null when neither enabled provider has a cached
 * fix.
 */
package com.telritec.mobile.news.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.telritec.mobile.news.R;

import java.util.Timer;
import java.util.TimerTask;

public class LocationHelper {
    Timer timer1;
    LocationManager lm;
    LocationResult locationResult;
    
    boolean gps_enabled = false;
    boolean network_enabled = false;
    boolean resultDelivered = false;

    /**
     * Synchronized because the listeners and the Timer thread can race. Only the first caller
     * after a reset gets true, so the callback runs at most once per request.
     */
    private synchronized boolean claimResult() {
        if (resultDelivered)
            return false;
        resultDelivered = true;
        return true;
    }



    public boolean getLocation(Context context, LocationResult result) {
        Log.v("location","in get location");

        locationResult=result;
        synchronized (this) {
            // Reset so the same helper can serve another request after an earlier one has been
            // delivered.
            resultDelivered = false;
        }
        if (lm == null)
            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // If the check throws, the flag keeps whatever value it held before, which is false on the
        // first request.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {

        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {

        }

        // Returns false without registering listeners or starting a timer, so the callback never
        // runs for this request.
        if (!gps_enabled && !network_enabled) {
        	Toast.makeText(context, R.string.toast__geolocation__activate, Toast.LENGTH_LONG).show();
            return false;
        }

        if (gps_enabled) {
            // A minimum time and distance of 0 asks for every update, so the first fix is taken.
            // This overload delivers callbacks on the calling thread's Looper, so getLocation
            // needs a thread that has one.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
            Log.v("location","GPS enabled");
        }

        if (network_enabled) {
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
            Log.v("location","network enabled");

        }

        // fall back to the last known location after 20 seconds
        timer1 = new Timer();
        // 20000 ms is the 20-second fallback. GetLastLocation runs on the Timer's own thread, not
        // the caller's.
        timer1.schedule(new GetLastLocation(), 20000);
        return true;
    }

    LocationListener locationListenerGps = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Cancelling the timer stops a pending fallback; claimResult keeps a running one from
            // delivering a second result.
            timer1.cancel();
            if (!claimResult())
                return;
            locationResult.gotLocation(location);
            // Both listeners are removed so that neither provider keeps sending updates after the
            // result is delivered.
            lm.removeUpdates(this);
            lm.removeUpdates(locationListenerNetwork);
        }
        @Override
        public void onProviderDisabled(String provider) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    LocationListener locationListenerNetwork = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            timer1.cancel();
            if (!claimResult())
                return;
            locationResult.gotLocation(location);
            lm.removeUpdates(this);
            lm.removeUpdates(locationListenerGps);
        }
        @Override
        public void onProviderDisabled(String provider) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {}
    };

    class GetLastLocation extends TimerTask {
        /**
         * Captures the timer at construction, so the task cancels the Timer it was scheduled on
         * even if a later getLocation call replaces timer1.
         */
        private final Timer timer = timer1;

        @Override
        public void run() {
            // Cancelling ends the Timer's thread once this task finishes.
            timer.cancel();
            if (!claimResult())
                return;
            lm.removeUpdates(locationListenerGps);
            lm.removeUpdates(locationListenerNetwork);

            Location net_loc = null;
            Location gps_loc = null;

            if (gps_enabled)
                gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (network_enabled)
                net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            //if there are both values use the latest one
            if (gps_loc != null && net_loc != null) {
                // getTime is the fix time in milliseconds, so the larger value is newer. For
                // example, GPS 1000 and network 2000 deliver the network fix. Equal times also
                // pick the network fix.
                if (gps_loc.getTime() > net_loc.getTime()) {
                    locationResult.gotLocation(gps_loc);
                } else {
                    locationResult.gotLocation(net_loc);
                }
            } else if (gps_loc != null) {
                locationResult.gotLocation(gps_loc);
            } else if (net_loc != null) {
                locationResult.gotLocation(net_loc);
            } else {
                locationResult.gotLocation(null);
            }
        }
    }

    /**
     * Callers subclass this to receive the single result, which may be null.
     */
    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }
}
