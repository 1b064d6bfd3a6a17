/*
 * Checks the More tab of MainActivity: each menu row opens its screen, and logout stops running
 * services, clears the session and the backend token, and opens SplashActivity. Two more tests
 * cover logout without a network and logout refused by the backend. more() signs in, waits for
 * home to load and switches tabs; logout() taps the row and confirms. The shadow service and
 * activity queues are popped in the order the app fills them.
 */
package com.app.fragments;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.app.AppTestBase;
import com.app.taxicaredriver.AboutActivity;
import com.app.taxicaredriver.BankListActivity;
import com.app.taxicaredriver.InviteActivity;
import com.app.taxicaredriver.MainActivity;
import com.app.taxicaredriver.ProfileActivity;
import com.app.taxicaredriver.R;
import com.app.taxicaredriver.ScheduledBooking;
import com.app.taxicaredriver.SplashActivity;
import com.app.utility.ForegroundService;
import com.app.utility.LocationService;
import com.app.utility.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The More tab's menu and logout. */
public class MoreFragTest extends AppTestBase {

    /**
     * Grants only fine location. The latest dialog right after setup is taken to be home's loading
     * dialog and awaited, so the tab switch does not race the home request; idleMainLooper then
     * runs the fragment change.
     */
    private MainActivity more() {
        signedIn();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog homeLoading = ShadowDialog.getLatestDialog();
        until(() -> !homeLoading.isShowing());
        main.findViewById(R.id.tv_tab_more).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private void logout(MainActivity main) {
        main.findViewById(R.id.tv_logout).performClick();
        // Logout is confirmed through the latest alert's negative button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void moreRowsOpenTheirScreens() {
        MainActivity main = more();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof MoreFrag);
        // rows and screens are parallel arrays, so index i of one must match index i of the other.
        int[] rows = {R.id.tv_profile, R.id.tv_bankdetails, R.id.tv_invite, R.id.tv_scheduled_book, R.id.tv_about};
        Class<?>[] screens = {ProfileActivity.class, BankListActivity.class, InviteActivity.class, ScheduledBooking.class, AboutActivity.class};
        Intent intent = null;
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // Each click's intent is popped before the next row is tapped.
            intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started(intent));
        }
        // The intent left from the last row, About, builds AboutActivity. It is expected to
        // forward at once to WebViewActivity with the about URL and title, then finish.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started(web));
        assertEquals(about.getString(R.string.about_url), web.getStringExtra("web_url"));
        assertEquals(about.getString(R.string.about), web.getStringExtra("TITLE"));
        assertTrue(about.isFinishing());
    }

    @Test
    public void logoutStopsServicesClearsTheSessionAndOpensSplash() {
        // The driver loads as online, and both services are reported running, so logout has
        // something to stop.
        backend.state().getAsJsonObject("driver").addProperty("masStatus", "3");
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> service : new Class<?>[] {ForegroundService.class, LocationService.class}) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, service);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setServices(running);
        MainActivity main = more();
        logout(main);
        until(main::isFinishing);
        assertEquals("Logged out", ShadowToast.getTextOfLatestToast());
        // ForegroundService is stopped through a started intent carrying ACTION_STOP, and
        // LocationService through stopService.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), started(stop));
        assertEquals(ForegroundService.ACTION_STOP, stop.getAction());
        assertEquals(LocationService.class.getName(), started(shadowOf(app).getNextStoppedService()));
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started(splash));
        // Masking with flags checks that both bits are set while ignoring any others.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, splash.getFlags() & flags);
        assertFalse(session.isUserLogdIn());
        assertEquals("", session.getSessionToken());
        assertEquals(0, backend.state().getAsJsonArray("tokens").size());
        // loggedOutAt must have the shape yyyy-MM-dd HH:mm:ss.
        assertTrue(backend.state().get("loggedOutAt").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void logoutWithoutNetworkOnlyToasts() {
        MainActivity main = more();
        // The network is removed only after more(), so home loads normally and only logout sees no
        // connection.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        logout(main);
        assertEquals(app.getString(R.string.internetConnectionNotAvailable), ShadowToast.getTextOfLatestToast());
        // No progress dialog means no logout request was sent.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(session.isUserLogdIn());
    }

    @Test
    public void refusedLogoutGoesToTheErrorHandler() {
        MainActivity main = more();
        // The token is removed after the load, so only the logout request is refused. The error
        // handler signs out and opens SplashActivity, but MainActivity is not finished.
        backend.state().getAsJsonArray("tokens").remove(0);
        logout(main);
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Session expired, please sign in again", ShadowToast.getTextOfLatestToast());
        assertEquals(SplashActivity.class.getName(), started(shadowOf(main).getNextStartedActivity()));
        assertFalse(session.isUserLogdIn());
        assertFalse(main.isFinishing());
    }
}
