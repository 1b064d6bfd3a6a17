/*
 * Shows a foreground notification while running and, on the main thread, repeatedly compares the
 * position stored in SessionManager with the last one it published. When the driver has moved far
 * enough, it hands the position to LocationPublishHelper. A start with ACTION_STOP cancels the
 * loop and stops the service; the first other start shows the notification and begins the loop.
 * The interval and minimum distance are re-read from SessionManager on every pass, so a change
 * takes effect at the next tick.
 */
package com.app.utility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.app.taxicaredriver.R;

/**
 * While the driver is online: runs in the foreground and publishes the stored position every
 * getPubnubScheduleInterval() ms when it moved at least getMinRadiusForPubnubPublish() metres.
 */
public class ForegroundService extends Service {

    public static final String ACTION_START = "com.labaih.foregroundservice.action.startforeground";
    public static final String ACTION_STOP = "com.labaih.foregroundservice.action.stopforeground";
    private static final String CHANNEL_ID = "driver_online";
    private static final int NOTIFICATION_ID = 101;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SessionManager sessionManager;
    private LocationPublishHelper publishHelper;
    private Location lastPublished;
    /**
     * This guards against a second startForeground and a second publish loop when the service is
     * started again while it is already running.
     */
    private boolean started = false;

    private final Runnable publishTask = new Runnable() {
        @Override
        public void run() {
            publishIfMoved();
            // The task reschedules itself after each pass, so it keeps running until
            // removeCallbacks. The delay is read fresh each time.
            handler.postDelayed(this, (long) sessionManager.getPubnubScheduleInterval());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sessionManager = new SessionManager(this);
        publishHelper = new LocationPublishHelper(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any intent other than ACTION_STOP counts as a start, including the null intent of a
        // sticky restart.
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            handler.removeCallbacks(publishTask);
            stopForeground(true);
            stopSelf();
        } else if (!started) {
            started = true;
            startForeground(NOTIFICATION_ID, buildNotification());
            handler.post(publishTask);
        }
        // START_STICKY lets the system restart the service with a null intent, which the check
        // above treats as a start.
        return START_STICKY;
    }

    private Notification buildNotification() {
        // Notification channels exist from Android O on. Creating a channel whose id already
        // exists does not add a second one, so this can run on every build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.online_notification))
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setOngoing(true)
                .build();
    }

    private void publishIfMoved() {
        // The position is built from the coordinates last stored in SessionManager rather than
        // from a fresh fix.
        Location current = new Location("session");
        current.setLatitude(sessionManager.getDriverCurrentLat());
        current.setLongitude(sessionManager.getDriverCurrentLng());
        // The first pass always publishes; after that only a move of at least the minimum radius
        // does. For example, with a radius of 50, a point 30 m away is skipped and one 60 m away
        // is published and becomes the new reference. The reference moves only on publish, so
        // small moves add up.
        if (lastPublished == null || lastPublished.distanceTo(current) >= sessionManager.getMinRadiusForPubnubPublish()) {
            publishHelper.publishLocation(current.getLatitude(), current.getLongitude());
            lastPublished = current;
        } else {
            Utility.printLog("ForegroundService not moved enough to publish");
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(publishTask);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
