/*
 * Keeps the running Application in a static field at creation, so getLocationServiceIntent can
 * build an Intent for LocationService without a caller's context.
 */
package com.app.utility;

import android.app.Application;
import android.content.Intent;

/**
 * The app's Application.
 */
public class ApplicationController extends Application {

    private static ApplicationController instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Intent getLocationServiceIntent() {
        return new Intent(instance, LocationService.class);
    }
}
