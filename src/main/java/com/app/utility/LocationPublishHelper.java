/*
 * Builds a Gson JsonObject with dev_id, lt and lg, taking the stored device id and the coordinates
 * passed in, and hands it to the MyPubnub instance for this context.
 */
package com.app.utility;

import android.content.Context;

import com.google.gson.JsonObject;

/**
 * Publishes the driver's device id and position through MyPubnub.
 */
public class LocationPublishHelper {

    private final Context context;
    private final SessionManager sessionManager;

    public LocationPublishHelper(Context context) {
        this.context = context;
        sessionManager = new SessionManager(context);
    }

    public void publishLocation(double lat, double lng) {
        JsonObject message = new JsonObject();
        message.addProperty("dev_id", sessionManager.getDeviceId());
        message.addProperty("lt", lat);
        message.addProperty("lg", lng);
        Utility.printLog("LocationPublishHelper publish " + message);
        // A new message object is made on each call, so nothing is carried over between publishes.
        MyPubnub.getInstance(context).publish(message);
    }
}
