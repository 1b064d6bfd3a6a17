/*
 * Robolectric tests that feed FCM data messages straight to FcmService.onMessageReceived and check
 * what the app stores, broadcasts and starts. They also drive PopupActivity, ForegroundService and
 * LocationService against the JSON state of the test backend. Replies from the backend arrive on
 * OkHttp threads, so tests poll with until; timers in the app run on the main looper, so tests
 * advance them with idleFor. The base class ranks the process as foreground unless a test re-ranks
 * it.
 */
package com.app.fcm;

import android.Manifest;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.app.AppTestBase;
import com.app.taxicaredriver.MainActivity;
import com.app.taxicaredriver.R;
import com.app.taxicaredriver.SplashActivity;
import com.app.utility.ForegroundService;
import com.app.utility.LocationService;
import com.app.utility.PopupActivity;
import com.app.utility.VariableConstants;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Pushes, the incoming request screen and position publishing. */
public class PushTest extends AppTestBase {

    /**
     * data alternates keys and values and must have an even length: push("action", "7", "bid",
     * "1003") adds action=7 and bid=1003. Each call builds a fresh FcmService through create().
     */
    private void push(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("x@gcm.googleapis.com");
        for (int i = 0; i < data.length; i += 2) message.addData(data[i], data[i + 1]);
        Robolectric.buildService(FcmService.class).create().get().onMessageReceived(message.build());
    }

    private String started() {
        // Pops the next started activity off the queue, so a later call sees the one after it;
        // null means nothing more was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Signs in, sends offer push 7 for bid 1003 and waits until the fetched booking's bid is
     * stored. It returns the intent that push started, which the tests reuse to open
     * PopupActivity.
     */
    private Intent offered() {
        signedIn();
        push("action", "7", "bid", "1003", "PingId", "p1");
        until(() -> session.getmGetBookingApiLastBid() == 1003);
        return shadowOf(app).getNextStartedActivity();
    }

    private PopupActivity popup() {
        // A looping 200 ms tone would flood the looper while the clock advances.
        ShadowMediaPlayer.setMediaInfoProvider(tone -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        return Robolectric.buildActivity(PopupActivity.class, offered()).setup().get();
    }

    private static String text(PopupActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The backend serves from its own threads, so some edits below lock the state object first.
     */
    private static JsonObject state(String key) {
        return backend.state().getAsJsonObject(key);
    }

    private static JsonElement published() {
        return backend.state().get("lastPublished");
    }

    private int appointmentStatus() {
        // Read straight from the preferences because SessionManager offers no getter; -1 means the
        // key was never written.
        return app.getSharedPreferences("taxicaredriver_session", 0).getInt("appointment_status", -1);
    }

    private void at(double lat) {
        session.setDriverCurrentLat("" + lat);
        // Longitude stays fixed at 46.5, so only the latitude decides how far the driver has
        // moved.
        session.setDriverCurrentLng("46.5");
    }

    private void fix(double lat) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(46.7);
        // After simulating the fix on the shadow location manager, idling the main looper lets the
        // registered listeners receive it.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void offerPushFetchesTheBookingOnceAndOpensTheRequest() {
        assertEquals(PopupActivity.class.getName(), offered().getComponent().getClassName());
        assertEquals("1003", session.getBookingDetail().getBid());
        // A repeat push for bid 1003 must start nothing: the queue later holds only the popup for
        // 1004.
        push("action", "7", "bid", "1003", "PingId", "p2");
        synchronized (backend.state()) {
            // The backend's offer changes to bid 1004 so the next fetch returns it; the lock keeps
            // backend threads from reading mid-edit.
            state("offer").addProperty("bid", "1004");
        }
        push("action", "7", "bid", "1004", "PingId", "p3");
        until(() -> session.getmGetBookingApiLastBid() == 1004);
        ShadowLooper.idleMainLooper();
        assertEquals(PopupActivity.class.getName(), started());
        assertNull(started());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void foregroundPushesAreStoredAndBroadcast() {
        // With the app in the foreground, pushes are stored and broadcast in push order: 420 saves
        // its payload, 10 sets appointment status 4, and 22 saves the address. None of them starts
        // an activity.
        push("action", "420", "payload", "Hello");
        push("action", "10", "payload", "Passenger cancelled");
        push("action", "22", "adr", "Olaya, Riyadh", "ltg", "24.7,46.6");
        assertEquals("Hello", session.getNotificationMessage());
        assertEquals(4, appointmentStatus());
        assertEquals("Olaya, Riyadh", VariableConstants.address);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.driver.push", sent.get(0).getAction());
        assertEquals("Hello", sent.get(0).getStringExtra("payload"));
        assertEquals("com.driver.intent.action.PUBNUB_MESSAGE1", sent.get(1).getAction());
        assertEquals("Passenger cancelled", sent.get(1).getStringExtra("payload"));
        assertEquals("com.driver.intent.action.PUBNUB_MESSAGE1", sent.get(2).getAction());
        assertEquals("24.7,46.6", sent.get(2).getStringExtra("ltg"));
        assertNull(started());
    }

    @Test
    public void backgroundPushesOpenTheApp() {
        // Cached importance puts the app in the background: 420 then opens SplashActivity, while
        // 10 and 111 from a signed-in driver open MainActivity. Nothing is broadcast.
        ranked(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        push("action", "420", "payload", "Hello");
        assertEquals(SplashActivity.class.getName(), started());
        signedIn();
        push("action", "10", "payload", "Passenger cancelled");
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(VariableConstants.PassengerCanceled);
        assertEquals("Passenger cancelled", VariableConstants.PassengerCanceledMSG);
        push("action", "111");
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void locationPushPublishesThePositionAndStartsPublishingOnce() {
        signedIn();
        at(24.5);
        // Push 506 publishes the stored position on driver_locations with the device id, then
        // starts ForegroundService with ACTION_START.
        push("action", "506");
        until(() -> published().isJsonObject());
        assertEquals("driver_locations", published().getAsJsonObject().get("channel").getAsString());
        JsonObject message = published().getAsJsonObject().getAsJsonObject("message");
        assertEquals("device-1", message.get("dev_id").getAsString());
        assertEquals(24.5, message.get("lt").getAsDouble(), 0);
        assertEquals(46.5, message.get("lg").getAsDouble(), 0);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), service.getComponent().getClassName());
        assertEquals(ForegroundService.ACTION_START, service.getAction());
        // Listing the service as running makes the second 506 start nothing more.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ForegroundService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        push("action", "506");
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void requestShowsTheOfferRingsAndExpires() {
        PopupActivity activity = popup();
        // These values come from the backend's offer: its bid and pickup address, with date and
        // time rewritten into dd/MM/yyyy and HH:mm.
        assertEquals("1003", text(activity, R.id.tv_bid));
        assertEquals("Kingdom Centre, King Fahd Road, Riyadh", text(activity, R.id.tv_pic_address));
        assertEquals("16/12/2026", text(activity, R.id.tv_date));
        assertEquals("19:20", text(activity, R.id.tv_time));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_laterbooking).getVisibility());
        assertTrue(PopupActivity.mediaPlayer.isPlaying());
        // The countdown drops by one per second, so 10 s later it reads left - 10. The offer has
        // expired within the 30 s idled in total: the tone has stopped, the stored booking is
        // cleared, and no screen is started.
        int left = Integer.parseInt(text(activity, R.id.tv_timer));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(left - 10, Integer.parseInt(text(activity, R.id.tv_timer)));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(activity.isFinishing());
        assertFalse(PopupActivity.mediaPlayer.isPlaying());
        assertNull(session.getBookingDetail());
        assertNull(started());
    }

    @Test
    public void closedRequestsReleaseToneWakeLockAndKeyguard() {
        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        // Restricted input mode stands for a locked screen, so opening the popup disables the
        // keyguard lock.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        ShadowMediaPlayer.setMediaInfoProvider(tone -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ActivityController<PopupActivity> first = Robolectric.buildActivity(PopupActivity.class, offered()).setup();
        // mediaPlayer is static and holds the latest popup's tone, so each tone is captured right
        // after its popup is set up.
        MediaPlayer firstTone = PopupActivity.mediaPlayer;
        ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(keyguard.newKeyguardLock("test"));
        assertFalse(lock.isEnabled());
        first.pause();
        ActivityController<PopupActivity> second = Robolectric.buildActivity(PopupActivity.class, offered()).setup();
        first.stop();
        MediaPlayer secondTone = PopupActivity.mediaPlayer;
        // Leaving the second popup releases its own tone (END state) without touching the first
        // one.
        second.get().onBackPressed();
        second.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(secondTone).getState());
        // The first popup plays its own tone again on resume. Rejecting it stops and releases that
        // tone, clears the static player, frees the wake lock and re-enables the keyguard.
        first.resume();
        assertTrue(firstTone.isPlaying());
        first.get().findViewById(R.id.en_a_reject).performClick();
        until(first.get()::isFinishing);
        assertFalse(firstTone.isPlaying());
        first.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstTone).getState());
        assertNull(PopupActivity.mediaPlayer);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(lock.isEnabled());
    }

    @Test
    public void acceptTakesTheTripAndOpensMain() {
        // Radius is "75" and PubnubInterval is "2.5" seconds, so the session ends up with 75 and
        // 2.5 × 1000 = 2500 ms.
        state("settings").addProperty("Radius", "75");
        state("settings").addProperty("PubnubInterval", "2.5");
        PopupActivity activity = popup();
        activity.findViewById(R.id.en_a_accept).performClick();
        until(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), started());
        assertEquals(75, session.getMinRadiusForPubnubPublish());
        assertEquals(2500, session.getPubnubScheduleInterval(), 0);
        // Accepting stores the offer's drop point, sets status 6 and makes bid 1003 the backend's
        // current trip; it is not marked as a later booking.
        assertEquals("24.7743", session.getDropLatPub());
        assertEquals("46.7386", session.getDropLongPub());
        assertEquals(6, appointmentStatus());
        assertEquals("1003", state("current").get("bid").getAsString());
        assertFalse(VariableConstants.NEW_LATER_BOOKING);
    }

    @Test
    public void tapOnALaterBookingAcceptsItForLater() {
        // appt_type "2" marks a later booking: the label shows, and a tap on the timer accepts the
        // booking for later, stores the server's message and leaves three entries in the backend's
        // schedule.
        state("offer").addProperty("appt_type", "2");
        PopupActivity activity = popup();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_laterbooking).getVisibility());
        activity.findViewById(R.id.timer_layout).performClick();
        until(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(VariableConstants.NEW_LATER_BOOKING);
        assertEquals("Later booking accepted: see your scheduled bookings", session.getLaterMsgres());
        assertEquals(3, backend.state().getAsJsonArray("scheduled").size());
    }

    @Test
    public void rejectNeedsTheNetworkAndReturnsToMain() {
        PopupActivity activity = popup();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no network, the reject tap does nothing visible and the popup stays open. Once the
        // network is back, rejecting clears the backend's offer, and no accepted-trip state such
        // as status 6 or a drop point is stored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.en_a_reject).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.findViewById(R.id.en_a_reject).performClick();
        until(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(backend.state().get("offer").isJsonNull());
        assertNotEquals(6, appointmentStatus());
        assertEquals("", session.getDropLatPub());
    }

    @Test
    public void requestWithoutALiveBookingClosesToMain() {
        // Without intent extras the popup closes at once to MainActivity; an offer whose
        // expirySecond is 0 closes the same way.
        assertTrue(Robolectric.buildActivity(PopupActivity.class).setup().get().isFinishing());
        assertEquals(MainActivity.class.getName(), started());
        state("offer").addProperty("expirySecond", 0);
        assertTrue(popup().isFinishing());
        assertEquals(MainActivity.class.getName(), started());
    }

    @Test
    public void foregroundServicePublishesAfterMovingTheRadiusUntilStopped() throws InterruptedException {
        signedIn();
        // The radius is 50 m and the timer interval 2000 ms. The first publish comes right after
        // start, and lastPublished is then set to JSON null so that any later publish can be
        // detected.
        session.setMinRadiusForPubnubPublish(50);
        session.setPubnubScheduleInterval(2000);
        at(24.5);
        ServiceController<ForegroundService> controller = Robolectric.buildService(ForegroundService.class,
                new Intent(ForegroundService.ACTION_START)).create().startCommand(0, 1);
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        until(() -> published().isJsonObject());
        synchronized (backend.state()) {
            backend.state().add("lastPublished", JsonNull.INSTANCE);
        }
        // One degree of latitude is about 111 km, so 0.0001° is about 11 m, inside the 50 m
        // radius, and no publish may follow the 2 s tick. The 500 ms sleep gives a stray OkHttp
        // publish time to arrive before the check.
        at(24.5001);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(500);
        assertTrue(published().isJsonNull());
        // 0.001° from the last published 24.5 is about 111 m, beyond 50 m, so the next tick
        // publishes 24.501.
        at(24.501);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        until(() -> published().isJsonObject());
        assertEquals(24.501, published().getAsJsonObject().getAsJsonObject("message").get("lt").getAsDouble(), 0);
        // ACTION_STOP makes the service leave the foreground and stop itself.
        controller.withIntent(new Intent(ForegroundService.ACTION_STOP)).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }

    @Test
    public void locationServiceStoresTheFixesWhileRunning() {
        // The permission lets the service register for GPS fixes. Each fix is stored as latitude
        // and longitude until destroy, after which the fix at 25.0 leaves 24.6 in place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<LocationService> controller = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        fix(24.6);
        assertEquals(24.6, session.getDriverCurrentLat(), 0);
        assertEquals(46.7, session.getDriverCurrentLng(), 0);
        controller.destroy();
        fix(25.0);
        assertEquals(24.6, session.getDriverCurrentLat(), 0);
    }
}
