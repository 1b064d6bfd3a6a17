/*
 * Picasso target that sets the wrapped map marker's icon to each bitmap it loads. A failed load is
 * only logged and leaves the current icon, and no placeholder is shown while loading. getmMarker
 * returns the marker it was built with.
 */
package com.app.utility;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * A Picasso Target that puts the loaded image on a map marker as its icon.
 */
public class PicassoMarker implements Target {

    private final Marker mMarker;

    public PicassoMarker(Marker marker) {
        mMarker = marker;
    }

    public Marker getmMarker() {
        return mMarker;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        Utility.printLog("PicassoMarker image failed");
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
