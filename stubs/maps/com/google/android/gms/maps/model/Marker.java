/*
 * Stand-in for the Google Maps Android API (the map renderer), which cannot be had here for the
 * support library. Only the members the app calls; see the README.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.view.View;

/** A point on the plain map; each change redraws the map's view. */
public final class Marker {
    private final View mapView;
    private LatLng position;
    private Bitmap icon;

    public Marker(LatLng position, View mapView) {
        this.position = position;
        this.mapView = mapView;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
        mapView.invalidate();
    }

    public Bitmap getIconBitmap() {
        return icon;
    }

    public void setIcon(BitmapDescriptor descriptor) {
        icon = descriptor.bitmap;
        mapView.invalidate();
    }

    /** The plain map draws icons centred and upright. */
    public void setAnchor(float u, float v) {
    }

    public void setRotation(float degrees) {
    }

    public void setFlat(boolean flat) {
    }
}
