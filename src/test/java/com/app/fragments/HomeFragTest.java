/*
 * Drives MainActivity under Robolectric against the JSON held in backend.state(), checking the
 * home screen's online/offline bar, redirects for a current booking, the update popup, pushed
 * alerts, the manual trip dialogs, the map marker and the location permission flow. Each test
 * edits backend state, the session or static flags before home() builds the activity. It then
 * reads the outcome from views, shared preferences, dialogs, toasts and the shadow queues of
 * started and stopped services and activities. Those queues are consumed as they are read, so
 * assertServices and next must be called in the order the app fills them.
 */
package com.app.fragments;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.AppTestBase;
import com.app.fcm.FcmService;
import com.app.pojo.AppointmentDetailData;
import com.app.taxicaredriver.ArrivedActivity;
import com.app.taxicaredriver.InvoiceActivity1;
import com.app.taxicaredriver.MainActivity;
import com.app.taxicaredriver.R;
import com.app.taxicaredriver.SplashActivity;
import com.app.utility.ForegroundService;
import com.app.utility.LocationService;
import com.app.utility.VariableConstants;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home status, going online/offline, manual trip, home alerts, map and driver position. */
public class HomeFragTest extends AppTestBase {

    /**
     * Holds the controller from home() so tests can pause and resume that same activity later.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Runs before every test: signs in and grants both location permissions, so the denial test
     * has to revoke them itself.
     */
    @Before
    public void signedInWithLocation() {
        signedIn();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
    }

    /**
     * Builds and fully sets up MainActivity, then waits until replied() holds, meaning no
     * ProgressDialog is still showing, so the home request has answered before any assertion runs.
     */
    private MainActivity home() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        until(HomeFragTest::replied);
        return controller.get();
    }

    private static boolean replied() {
        // Looks at every dialog shown so far, not only the latest; a progress dialog that has been
        // dismissed passes.
        return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /**
     * Returns the live JSON object, so addProperty on it changes what the backend serves next, and
     * reading it sees what the app has written.
     */
    private JsonObject state(String key) {
        return backend.state().getAsJsonObject(key);
    }

    /**
     * In these tests "3" means online and "4" means offline, as
     * tappingTheStatusBarGoesOnlineThenOffline shows.
     */
    private String masStatus() {
        return state("driver").get("masStatus").getAsString();
    }

    private void serveBooking(String json) {
        // The booking JSON uses unquoted keys and single quotes, which JsonParser accepts
        // leniently.
        backend.state().add("current", JsonParser.parseString(json));
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the file name must match the one the app writes its flags to.
        return app.getSharedPreferences("taxicaredriver_session", 0);
    }

    private static boolean shown(MainActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String next(MainActivity a) {
        // Pops the next started activity and throws NullPointerException if none was started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Walks backwards from the newest shown dialog. ProgressDialog is excluded because it extends
     * AlertDialog. The loop has no lower bound, so it may only be called once an alert has been
     * shown; otherwise get(-1) throws.
     */
    private static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; ; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) return (AlertDialog) shown.get(i);
        }
    }

    private static CharSequence message() {
        return shadowOf(alert()).getMessage();
    }

    private void assertServices(boolean online) {
        // Going online expects LocationService on the started queue, and going offline expects it
        // on the stopped queue. In both cases the next started intent must carry
        // ForegroundService's START or STOP action, so LocationService has to be handled before
        // the ForegroundService intent is read.
        assertEquals(LocationService.class.getName(), (online ? shadowOf(app).getNextStartedService()
                : shadowOf(app).getNextStoppedService()).getComponent().getClassName());
        assertEquals(online ? ForegroundService.ACTION_START : ForegroundService.ACTION_STOP,
                shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void onlineDriverSeesStatusAndLastTripAndServicesStart() {
        // A masStatus of "3" makes the driver load as online.
        state("driver").addProperty("masStatus", "3");
        state("settings").addProperty("PubnubInterval", "7");
        MainActivity a = home();
        assertTrue(shown(a, R.id.on_lay));
        assertFalse(shown(a, R.id.off_lay));
        assertTrue(prefs().getBoolean("is_driver_on_job", false));
        assertServices(true);
        // 50 and 80 are not set in this test, so they come from the backend's default settings.
        assertEquals(50, session.getMinRadiusForPubnubPublish());
        assertEquals(80f, session.getspeedLimit(), 0);
        assertEquals(7000f, session.getPubnubScheduleInterval(), 0);
        assertEquals("6:30 PM", text(a, R.id.tvLastTripTime));
        assertEquals("Sedan", text(a, R.id.tvLastTripCarType));
    }

    @Test
    public void offlineStopsServicesAndRunningOnesAreNotRestarted() {
        MainActivity a = home();
        assertTrue(shown(a, R.id.off_lay));
        assertServices(false);
        // Reports LocationService as already running. Going online at resume must then start
        // nothing new, and the started queue is already empty after assertServices(false).
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LocationService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        state("driver").addProperty("masStatus", "3");
        // Pause followed by resume triggers a new home load, which now sees masStatus "3".
        controller.pause().resume();
        until(() -> shown(a, R.id.on_lay));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void tripInProgressIsStoredAndOpensTheTripScreen() {
        // Status '7' is expected to forward to ArrivedActivity with the booking and finish home,
        // saving the bid and an order-started flag in prefs.
        serveBooking("{bid:'2001',status:'7',chn:'qp_2001',invoice:[]}");
        MainActivity a = home();
        Intent trip = shadowOf(a).getNextStartedActivity();
        assertEquals(ArrivedActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals("2001", ((AppointmentDetailData) trip.getSerializableExtra("APPOINTMENT")).getBid());
        assertTrue(a.isFinishing());
        assertEquals("2001", prefs().getString("bid", ""));
        assertTrue(prefs().getBoolean("is_order_started", false));
    }

    @Test
    public void finishedTripStoresTheInvoiceAndOpensIt() {
        // Status '11' with one invoice entry opens InvoiceActivity1. That entry, an empty object,
        // is stored as "{}", and home stays open.
        serveBooking("{bid:'2001',status:'11',sid:'9',invoice:[{}]}");
        MainActivity a = home();
        assertEquals(InvoiceActivity1.class.getName(), next(a));
        assertEquals("{}", prefs().getString("invoice", null));
        assertFalse(a.isFinishing());
    }

    @Test
    public void newerAppVersionShowsUpdatePopupThatOpensTheStore() {
        state("settings").addProperty("andDriver", "1.1");
        MainActivity a = home();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.btnSingle_tv).performClick();
        assertEquals("market://details?id=" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void versionsCompareAsNumbers() {
        // Worked case: compared as strings, "1.10" sorts before "1.9", but compared as numbers the
        // minor part 10 beats 9. So no dialog at all may be showing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10";
        state("settings").addProperty("andDriver", "1.9");
        home();
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
    }

    @Test
    public void expiredSessionSignsTheDriverOut() {
        // Dropping the first backend token makes the request with the signed-in session refused.
        // The app must then clear the login, toast, and go to SplashActivity.
        backend.state().getAsJsonArray("tokens").remove(0);
        MainActivity a = home();
        assertEquals(SplashActivity.class.getName(), next(a));
        assertFalse(session.isUserLogdIn());
        assertEquals("Session expired, please sign in again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkAlertsAndRequestsNothing() {
        // A null active network makes the app treat itself as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Built without home() because the alert is read straight after setup; no progress dialog
        // may ever appear, which shows that no request was sent.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(app.getString(R.string.no_internet_connection), message());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog));
    }

    @Test
    public void unparsableRadiusLeavesLastTripUnset() {
        // Radius "2.5" is not a whole number, and the last-trip fields are expected to keep empty
        // text.
        state("settings").addProperty("Radius", "2.5");
        MainActivity a = home();
        assertEquals("", text(a, R.id.tvLastTripTime));
        assertEquals("", text(a, R.id.tvLastTripCarType));
    }

    @Test
    public void tappingTheStatusBarGoesOnlineThenOffline() {
        MainActivity a = home();
        assertServices(false);
        // off_lay is the offline bar. Tapping it goes online, sets backend masStatus to "3" and
        // starts both services; tapping on_lay reverses all of this to "4".
        a.findViewById(R.id.off_lay).performClick();
        until(() -> shown(a, R.id.on_lay));
        assertFalse(shown(a, R.id.off_lay));
        assertEquals("3", masStatus());
        assertTrue(prefs().getBoolean("is_driver_on_job", false));
        assertServices(true);
        a.findViewById(R.id.on_lay).performClick();
        until(() -> shown(a, R.id.off_lay));
        assertFalse(shown(a, R.id.on_lay));
        assertEquals("4", masStatus());
        assertFalse(prefs().getBoolean("is_driver_on_job", true));
        assertServices(false);
    }

    @Test
    public void goingOnlineWithARevokedSessionSignsOut() {
        MainActivity a = home();
        // The token is removed after the load, so only the go-online request is refused and the
        // bar stays on off_lay.
        backend.state().getAsJsonArray("tokens").remove(0);
        a.findViewById(R.id.off_lay).performClick();
        until(() -> !session.isUserLogdIn());
        assertEquals(SplashActivity.class.getName(), next(a));
        assertTrue(shown(a, R.id.off_lay));
    }

    @Test
    public void manualTripForChosenRidersOpensTheTripScreen() {
        // This stored position is expected later as the manual trip's dropLat.
        session.setDriverCurrentLat("24.7136");
        session.setDriverCurrentLng("46.6753");
        MainActivity a = home();
        // tv_manually_start_trip opens a confirm dialog, and its tv_yes opens the riders dialog
        // holding spin_select_seat.
        a.findViewById(R.id.tv_manually_start_trip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        Dialog riders = ShadowDialog.getLatestDialog();
        // This property makes setSelection fire the selection listener as on a device. idleFor
        // runs the posted callback, and the property is cleared straight after so other tests keep
        // the default.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ((Spinner) riders.findViewById(R.id.spin_select_seat)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // Worked number: selection index 2 is the third entry, so the trip is sent with riders
        // "3".
        riders.findViewById(R.id.tv_confirm).performClick();
        until(a::isFinishing);
        assertEquals(ArrivedActivity.class.getName(), next(a));
        JsonObject trip = state("current");
        assertEquals("3", trip.get("riders").getAsString());
        assertEquals("24.7136", trip.get("dropLat").getAsString());
    }

    @Test
    public void passengerLabelsFollowTheChosenLanguage() {
        // With language 1, the first seat entry is expected to be that language's one-rider label,
        // leading space included.
        session.setLang(1);
        MainActivity a = home();
        a.findViewById(R.id.tv_manually_start_trip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        Spinner seats = ShadowDialog.getLatestDialog().findViewById(R.id.spin_select_seat);
        assertEquals(" راكب 1", seats.getAdapter().getItem(0));
    }

    @Test
    public void pushesShowTheirAlertsAndRefreshOpensTheNewBooking() {
        MainActivity a = home();
        // A com.driver.push broadcast with action "13" shows an alert titled "Update" that carries
        // the payload.
        app.sendBroadcast(new Intent("com.driver.push").putExtra("action", "13").putExtra("payload", "New terms"));
        ShadowLooper.idleMainLooper();
        assertEquals("Update", shadowOf(alert()).getTitle());
        assertEquals("New terms", message());
        for (String action : new String[]{"111", "420"}) {
            // Actions "111" and "420" arrive through FcmService.onMessageReceived instead, and
            // each must show its own payload as the newest alert.
            Robolectric.buildService(FcmService.class).create().get().onMessageReceived(new RemoteMessage.Builder("x@gcm.googleapis.com")
                    .addData("action", action).addData("payload", "Paid " + action).build());
            ShadowLooper.idleMainLooper();
            assertEquals("Paid " + action, message());
        }
        // After these pushes, the session's stored notification message is expected to be empty.
        assertEquals("", session.getNotificationMessage());
        serveBooking("{bid:'1003',status:'6',chn:'qp_1003',invoice:[]}");
        // Action "51", with a status '6' booking now served, makes home reload, open
        // ArrivedActivity and finish.
        app.sendBroadcast(new Intent("com.driver.push").putExtra("action", "51"));
        until(a::isFinishing);
        assertEquals(ArrivedActivity.class.getName(), next(a));
    }

    @Test
    public void passengerCancelBeepsAndOkGoesBackToMain() {
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created so the test can check that one is playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // These VariableConstants fields are static, so they must be set before home() reads them
        // during load.
        VariableConstants.PassengerCanceled = true;
        VariableConstants.PassengerCanceledMSG = "The passenger cancelled";
        MainActivity a = home();
        assertTrue(players.stream().anyMatch(MediaPlayer::isPlaying));
        assertEquals("The passenger cancelled", message());
        // The positive button is expected to restart MainActivity and finish the current one.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void pendingMessagesShowOnceOnReturn() {
        // Three pending messages are set before load: a later booking, a tip and the session
        // notification.
        VariableConstants.NEW_LATER_BOOKING = true;
        session.setLaterMsgres("Later booking accepted");
        VariableConstants.TIPA = "9";
        VariableConstants.TIP_MESSAGE = "You got a tip";
        session.setNotificationMessage("Fares change tomorrow");
        home();
        // The pause and resume reload gives the app a second chance to show them; each must appear
        // exactly once across every dialog shown.
        controller.pause().resume();
        until(HomeFragTest::replied);
        // Alert dialogs give their message, and every other dialog gives the text of its
        // tv_r_u_sure view, which the cast assumes exists.
        List<String> messages = ShadowDialog.getShownDialogs().stream().map(d -> String.valueOf(d instanceof AlertDialog
                ? shadowOf((AlertDialog) d).getMessage() : ((TextView) d.findViewById(R.id.tv_r_u_sure)).getText())).toList();
        for (String message : new String[]{"Later booking accepted", "You got a tip", "Fares change tomorrow"}) {
            assertEquals(message, 1, Collections.frequency(messages, message));
        }
    }

    private GoogleMap map(MainActivity a) {
        // The one-element array lets the lambda store the map. The method returns null unless
        // getMapAsync has called back before it returns.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.mapHomeFrag)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Stamps the fix with the current elapsed-realtime clock. simulateLocation hands it to
        // registered listeners, and idleFor of six seconds runs any timed work queued on the main
        // looper.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    private void assertCarAt(MainActivity a, double lat, double lng) {
        LatLng car = map(a).getMarkers().get(0).getPosition();
        assertEquals(lat, car.latitude, 1e-9);
        assertEquals(lng, car.longitude, 1e-9);
    }

    @Test
    public void carMarkerStartsAtStoredPositionAndFollowsFixes() {
        session.setDriverCurrentLat("24.7136");
        session.setDriverCurrentLng("46.6753");
        MainActivity a = home();
        assertEquals(1, map(a).getMarkers().size());
        assertCarAt(a, 24.7136, 46.6753);
        fix(24.72, 46.68);
        assertEquals(24.72, session.getDriverCurrentLat(), 0);
        assertCarAt(a, 24.72, 46.68);
        // A latitude of 0 is rejected: the location toast shows and the stored longitude stays
        // 46.68 rather than 46.7.
        fix(0, 46.7);
        assertEquals(a.getString(R.string.location), ShadowToast.getTextOfLatestToast());
        assertEquals(46.68, session.getDriverCurrentLng(), 0);
    }

    @Test
    public void deniedLocationPermissionOffersTheSettings() {
        // Overrides the grant made in signedInWithLocation.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        MainActivity a = home();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // Robolectric records the permission request as a started ACTION_REQUEST_PERMISSIONS
        // activity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        // Results are fed back by hand, with one DENIED per requested permission and the recorded
        // request code.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals(a.getString(R.string.permission_denied), message());
        // The alert's positive button is expected to open this app's details settings.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }
}
