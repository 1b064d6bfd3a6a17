/*
 * Registers itself for updates from the enabled providers through LocationUtil.requestUpdates and
 * writes each fix into SessionManager as latitude and longitude strings. ForegroundService reads
 * them back from there. onDestroy removes the updates.
 */
package com.app.utility;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Keeps the driver's stored position current from the framework's LocationManager.
 */
public class LocationService extends Service implements LocationListener {

    private LocationManager locationManager;
    private SessionManager sessionManager;

    @Override
    public void onCreate() {
        super.onCreate();
        sessionManager = new SessionManager(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on every start. Its boolean result is ignored, so without the location
        // permission no fixes arrive and nothing is reported.
        LocationUtil.requestUpdates(locationManager, this);
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The values are stored as strings; ForegroundService reads them back through
        // getDriverCurrentLat and getDriverCurrentLng as numbers for its distance check.
        sessionManager.setDriverCurrentLat("" + location.getLatitude());
        sessionManager.setDriverCurrentLng("" + location.getLongitude());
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

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
