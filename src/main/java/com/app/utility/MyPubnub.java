package com.app.utility;

import android.content.Context;
import android.net.Uri;

import com.app.taxicaredriver.R;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;

/**
 * The app's one PubNub client. Keys and channel are settings in the resources; when the system
 * property "backend" is set, its host is the PubNub origin, not secure.
 */
public class MyPubnub {

    private static MyPubnub instance;
    private final PubNub pubnub;
    private final String channel;

    private MyPubnub(Context context) {
        PNConfiguration config = new PNConfiguration();
        config.setPublishKey(context.getString(R.string.pubnub_publish_key));
        config.setSubscribeKey(context.getString(R.string.pubnub_subscribe_key));
        String backend = System.getProperty("backend");
        if (backend != null && !backend.isEmpty()) {
            config.setOrigin(Uri.parse(backend).getEncodedAuthority());
            config.setSecure(false);
        }
        pubnub = new PubNub(config);
        channel = context.getString(R.string.pubnub_channel);
    }

    public static synchronized MyPubnub getInstance(Context context) {
        if (instance == null) {
            instance = new MyPubnub(context.getApplicationContext());
        }
        return instance;
    }

    /** Publishes the message on the app's channel. */
    public void publish(Object message) {
        pubnub.publish().channel(channel).message(message).async(new PNCallback<PNPublishResult>() {
            @Override
            public void onResponse(PNPublishResult result, PNStatus status) {
                Utility.printLog("MyPubnub publish error=" + status.isError());
            }
        });
    }
}
