/*
 * Stand-in for the Google Maps Android API (the map renderer), which cannot be had here for the
 * support library. Only the members the app calls; see the README.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
