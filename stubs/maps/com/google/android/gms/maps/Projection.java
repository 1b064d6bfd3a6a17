/*
 * Stand-in for the Google Maps Android API (the map renderer), which cannot be had here for the
 * support library. Only the members the app calls; see the README.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/** Screen pixels of a position on a flat (equirectangular) world 256 * 2^zoom pixels wide. */
public final class Projection {
    private final LatLng centre;
    private final double pixelsPerDegree;
    private final int width, height;

    Projection(LatLng centre, float zoom, int width, int height) {
        this.centre = centre;
        this.pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(width / 2.0 + (latLng.longitude - centre.longitude) * pixelsPerDegree),
                (int) Math.round(height / 2.0 - (latLng.latitude - centre.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(centre.latitude - (point.y - height / 2.0) / pixelsPerDegree,
                centre.longitude + (point.x - width / 2.0) / pixelsPerDegree);
    }
}
