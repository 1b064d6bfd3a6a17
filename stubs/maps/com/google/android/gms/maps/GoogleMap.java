/*
 * Stand-in for the Google Maps Android API (the map renderer), which cannot be had here for the
 * support library. Only the members the app calls; see the README.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A plain map: a light area with its markers drawn where the camera puts them. */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final View view;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;

    GoogleMap(Context context) {
        view = new View(context) {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
                Projection projection = getProjection();
                for (Marker marker : markers) {
                    Point point = projection.toScreenLocation(marker.getPosition());
                    if (marker.getIconBitmap() != null) {
                        canvas.drawBitmap(marker.getIconBitmap(), point.x - marker.getIconBitmap().getWidth() / 2f,
                                point.y - marker.getIconBitmap().getHeight() / 2f, null);
                    } else {
                        paint.setColor(Color.rgb(0xD0, 0x30, 0x30));
                        canvas.drawCircle(point.x, point.y, 16, paint);
                    }
                }
            }
        };
    }

    View getView() {
        return view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The plain map has no location dot and one map type. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMapType(int type) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** The markers on the map, read-only. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        view.invalidate();
    }

    public Projection getProjection() {
        return new Projection(target, zoom, view.getWidth(), view.getHeight());
    }
}
