/*
 * Tests ProfileActivity, ScheduledBooking and WebViewActivity under Robolectric against the JSON
 * in backend.state(). The profile tests compare each text field with the driver object and wait
 * for the picture to load; other cases cover a refused request and no network. The scheduled
 * bookings test reads rows from a laid-out RecyclerView and cancels one, checking both the list
 * and the backend array. The web tests reach WebViewActivity through the intent that AboutActivity
 * starts.
 */
package com.app.taxicaredriver;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.AppTestBase;
import com.app.utility.WebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile, scheduled bookings and web page screens. */
public class MoreScreensTest extends AppTestBase {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private ProfileActivity profile() {
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    private View row(RecyclerView list, int position) {
        // measure(0, 0) passes UNSPECIFIED specs, and layout gives the list a 320 by 800 box so it
        // binds view holders; without that pass findViewHolderForAdapterPosition returns null. The
        // method is called again after the data changes so the rows are rebound.
        list.measure(0, 0);
        list.layout(0, 0, 320, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private WebViewActivity aboutPage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // AboutActivity starts WebViewActivity, and that intent carries the URL and title extras
        // the page reads.
        return Robolectric.buildActivity(WebViewActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
    }

    @Test
    public void profileShowsTheDriverAndTheirPicture() {
        signedIn();
        View screen = profile().getWindow().getDecorView();
        // Waits for the first name to be filled, which shows the profile reply has been applied.
        until(() -> !text(screen, R.id.tv_fname).isEmpty());
        JsonObject driver = backend.state().getAsJsonObject("driver");
        int[] ids = {R.id.tv_fname, R.id.tv_lname, R.id.tv_email, R.id.tv_moble_number, R.id.tv_vehicle_make,
                R.id.tv_lic_plate_no, R.id.tv_insurance_no, R.id.tv_vehicle_type, R.id.tv_seat_cap};
        // keys runs parallel to ids, and each key doubles as the assertion message, naming the
        // field that failed.
        String[] keys = {"fName", "lName", "email", "mobile", "vehMake", "licPlateNum", "vehicleInsuranceNum", "vehicleType", "seatCapacity"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(keys[i], driver.get(keys[i]).getAsString(), text(screen, ids[i]));
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_insurance).getVisibility());
        ImageView picture = screen.findViewById(R.id.iv_profile_pic);
        until(() -> {
            // Picasso delivers its results in batches 200 ms apart.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            // Done only once the view holds a bitmap 150 pixels wide; until then each poll
            // advances the looper another 200 ms.
            return ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 150;
        });
        // The loading dialog must be dismissed by the end.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyInsuranceNumberHidesItsRow() {
        signedIn();
        // An empty insurance number is expected to set ll_insurance to GONE.
        backend.state().getAsJsonObject("driver").addProperty("vehicleInsuranceNum", "");
        View screen = profile().getWindow().getDecorView();
        until(() -> !text(screen, R.id.tv_fname).isEmpty());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_insurance).getVisibility());
    }

    @Test
    public void refusedProfileGoesToTheErrorHandler() {
        // No signedIn here, so the profile request is refused. The error handler toasts and opens
        // SplashActivity, and the fields stay empty.
        ProfileActivity activity = profile();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Session expired, please sign in again", ShadowToast.getTextOfLatestToast());
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.tv_fname));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void profileWithoutNetworkShowsAnAlert() {
        // Without a network the activity shows the no_network alert and never opens a progress
        // dialog.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ProfileActivity activity = profile();
        assertEquals(activity.getString(R.string.no_network), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void scheduledBookingsAreListedAndTheConfirmedOneCancelled() {
        signedIn();
        ScheduledBooking activity = Robolectric.buildActivity(ScheduledBooking.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_scheduled_bookings);
        // The adapter is set only once the booking reply arrives.
        until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // Worked row: index 1 holds booking 1002 with its time, passenger, pickup, drop and date
        // texts.
        View second = row(list, 1);
        assertEquals("1002", text(second, R.id.tv_bid));
        assertEquals("Time: 14:30", text(second, R.id.tv_time));
        assertEquals("Omar", text(second, R.id.tv_passenger_name));
        assertEquals("Tahlia Street, Riyadh", text(second, R.id.tvPickUp));
        assertEquals("Riyadh Park Mall, Riyadh", text(second, R.id.tvDropUp));
        assertEquals("Date: 19/12/2026", text(second, R.id.tv_date));

        second.findViewById(R.id.iv_cancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // tv_no closes the dialog without cancelling anything.
        confirm.findViewById(R.id.tv_no).performClick();
        assertFalse(confirm.isShowing());
        // The same Dialog object is reused, so after row 0's cancel tap it shows booking 1001.
        row(list, 0).findViewById(R.id.iv_cancel).performClick();
        assertEquals("Booking ID: 1001", text(confirm.getWindow().getDecorView(), R.id.tv_bid));
        confirm.findViewById(R.id.tv_yes).performClick();
        // Confirming removes the booking from the list, taking the count from 2 to 1, and from the
        // backend's scheduled array, leaving 1002 as the only entry.
        until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("1002", text(row(list, 0), R.id.tv_bid));
        assertEquals(1, backend.state().getAsJsonArray("scheduled").size());
        assertEquals("1002", backend.state().getAsJsonArray("scheduled").get(0).getAsJsonObject().get("bid").getAsString());
    }

    @Test
    public void webPageShowsItsUrlUnderItsTitleAndBackClosesIt() {
        WebViewActivity activity = aboutPage();
        WebView page = activity.findViewById(R.id.card_wv_web);
        assertEquals(activity.getString(R.string.about_url), shadowOf(page).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.about), text(activity.getWindow().getDecorView(), R.id.tv_id_text));
        // The back row finishes the page.
        activity.findViewById(R.id.ll_id_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadErrorClosesTheWebPage() {
        WebViewActivity activity = aboutPage();
        WebView page = activity.findViewById(R.id.card_wv_web);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; any reported load error is expected to finish the
        // activity.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", shadowOf(page).getLastLoadedUrl());
        assertTrue(activity.isFinishing());
    }
}
