/*
 * Wraps LocationManager for an Activity. restart_location_update drops and re-requests updates,
 * each fix goes to GetLocationListener.updateLocation, and settings or permission problems reach
 * location_Error with the same location string. The static requestUpdates is shared with
 * LocationService, which registers its own listener through it.
 */
package com.app.utility;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.app.taxicaredriver.R;

/**
 * Hands the device's location fixes from the framework's LocationManager to a GetLocationListener.
 */
public class LocationUtil implements LocationListener {

    public interface GetLocationListener {
        void updateLocation(Location location);

        void location_Error(String error);
    }

    /**
     * This is the minimum time between updates in ms. It is passed with a minimum distance of 0,
     * so fixes are requested about every 5 s even when the device stands still.
     */
    private static final long UPDATE_INTERVAL = 5000;
    private final Activity activity;
    private final GetLocationListener listener;
    private final LocationManager locationManager;

    public LocationUtil(Activity activity, GetLocationListener listener) {
        this.activity = activity;
        this.listener = listener;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Reports an error when neither GPS nor the network provider is switched on. */
    public void checkLocationSettings() {
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            listener.location_Error(activity.getString(R.string.location));
        }
    }

    public void restart_location_update() {
        // Removing first means a provider that has since been switched off no longer feeds this
        // listener.
        locationManager.removeUpdates(this);
        if (!requestUpdates(locationManager, this)) {
            listener.location_Error(activity.getString(R.string.location));
        }
    }

    /** Asks every enabled provider for updates; false without the location permission. */
    static boolean requestUpdates(LocationManager locationManager, LocationListener locationListener) {
        try {
            // GPS is asked first, then the network provider. When both are on, both are registered
            // and the listener gets fixes from each.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, 0, locationListener);
                }
            }
            // This returns true even when neither provider is on and nothing was registered;
            // checkLocationSettings covers that case.
            return true;
        } catch (SecurityException e) {
            Utility.printLog("LocationUtil no location permission " + e);
            return false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        listener.updateLocation(location);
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
}
