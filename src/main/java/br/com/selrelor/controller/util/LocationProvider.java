package br.com.selrelor.controller.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import br.com.selrelor.util.PermissionManager;

/**
 * Process-wide singleton that tracks the best location fix from network and GPS updates.
 */
public class LocationProvider implements LocationListener {

    // Private constants

    private static final int MIN_TIME = 1000 * 60 * 2;
    private static final int MIN_DISTANCE = 100;
    private static LocationProvider instance = null;


    // Properties

    private Location currentBestLocation;
    private LocationManager locationManager;


    // Constructors

    /**
     * Private constructor, the instance is obtained through init().
     */
    private LocationProvider(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (this.locationManager != null) {
            // From API 23 updates start only if permission is already granted at init. If it is
            // granted later, no updates are ever registered.
            if (Build.VERSION.SDK_INT >= 23) {
                if (PermissionManager.requestPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    requestLocationUpdates();
                }
            } else {
                requestLocationUpdates();
            }
        }
    }


    // Static init and getters

    public static LocationProvider init(Context context) {
        if (instance == null) {
            // The first context wins. Later init calls ignore their argument.
            instance = new LocationProvider(context);
        }
        return instance;
    }


    public static LocationProvider getInstance() {
        if (instance == null) {
            // Only logs. Callers still get null before init.
            Log.e("LocationProvider", "LocationProvider hasn't been initialized.");
        }
        return instance;
    }


    public Location getCurrentBestLocation() {
        return currentBestLocation;
    }

    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (PermissionManager.requestPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                return getLastKnownLocation();
            } else {
                return null;
            }
        } else {
            return getLastKnownLocation();
        }
    }

    @SuppressLint("MissingPermission")
    private Location getLastKnownLocation() {
        Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // If network is null, gps is returned without comparison; a missing gps fix gives network.
        return gps != null && isBetterLocation(gps, network) ? gps : network;
    }


    // Private methods

    @SuppressLint("MissingPermission")
    private void requestLocationUpdates() {
        // Register the listener with the Location Manager to receive location updates

        if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    MIN_TIME, MIN_DISTANCE, this);
        }

        if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    MIN_TIME, MIN_DISTANCE, this);
        }
    }


    @SuppressLint("LogConditional")
    @Override
    public void onLocationChanged(Location location) {
        if (isBetterLocation(location)) {
            currentBestLocation = location;
        }
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Do nothing
    }


    @Override
    public void onProviderEnabled(String provider) {
        // Do nothing
    }


    @Override
    public void onProviderDisabled(String provider) {
        // Do nothing
    }


    /** Determines whether the new location fix is better than the current best location fix. */
    private boolean isBetterLocation(Location location) {
        return isBetterLocation(location, currentBestLocation);
    }


    /** Determines whether the 'location' is better than the 'currentLocation'. */
    private boolean isBetterLocation(Location location, Location currentLocation) {
        // A new location is always better than no location
        if (currentLocation == null) {
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > MIN_TIME;
        boolean isSignificantlyOlder = timeDelta < -MIN_TIME;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        if (isSignificantlyNewer) {
            return true;
            // If the new location is older, that basically return false
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // More than 100 metres worse is tolerated only for a newer fix from the same provider.
        boolean isSignificantlyLessAccurate = accuracyDelta > 100;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = location.getProvider() == null ?
                currentLocation.getProvider() == null :
                location.getProvider().equals(currentLocation.getProvider());

        // Determine location quality using a combination of time and accuracy
        return isMoreAccurate ||
                (isNewer && !isLessAccurate) ||
                (isNewer && !isSignificantlyLessAccurate && isFromSameProvider);
    }


    public static void terminate() {
        if (instance != null) {
            // Unregisters this listener from both providers before dropping the instance, so init
            // can start fresh.
            instance.locationManager.removeUpdates(instance);
        }
        instance = null;
    }

}
