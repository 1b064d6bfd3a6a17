/*
 * Checks helper rules in OkHttp3Connection and Utility that request code relies on. These are how
 * the backend system property redirects request URLs, that a failed request reports through
 * onError on the main thread, how apiErrorResponseHandler treats error 96 compared with other
 * codes, and how changeDateTimeFormate handles good and bad input. The two tests that change the
 * backend property restore it in finally, so later tests in the same JVM still reach the test
 * backend.
 */
package com.app.utility;

import android.content.Intent;
import android.os.Looper;

import com.app.AppTestBase;
import com.app.taxicaredriver.SplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the jobs rest on: the backend setting, request failures, session expiry, date formats. */
public class UtilityTest extends AppTestBase {

    @Test
    public void backendSettingSendsRequestsToItsOriginKeepingThePath() {
        // When the property is set, this host is never contacted: resolve keeps the path
        // /services.php/getApptStatus and puts the property's origin in front of it.
        String url = "https://api.ridebackend.example/services.php/getApptStatus";
        assertEquals(backend.url() + "/services.php/getApptStatus", OkHttp3Connection.resolve(url).toString());
        // With the property cleared, resolve must return the URL as given.
        System.clearProperty("backend");
        try {
            assertEquals(url, OkHttp3Connection.resolve(url).toString());
        } finally {
            System.setProperty("backend", backend.url());
        }
    }

    @Test
    public void failedRequestAnswersOnErrorOnTheMainThread() {
        // One-element arrays let the anonymous callback hand its results back to the test method.
        final String[] error = new String[1];
        final Thread[] thread = new Thread[1];
        // Port 1 on loopback normally has no listener, so the connection is refused and onError
        // runs.
        System.setProperty("backend", "http://127.0.0.1:1");
        try {
            OkHttp3Connection.doOkHttp3Connection("https://api.ridebackend.example/services.php/logout",
                    OkHttp3Connection.Request_type.POST, new JSONObject(), new OkHttp3Connection.OkHttp3RequestCallback() {
                        @Override
                        public void onSuccess(String result) {
                        }

                        @Override
                        public void onError(String message) {
                            error[0] = message;
                            thread[0] = Thread.currentThread();
                        }
                    });
            // thread[0] is written after error[0], so once it is set the message is set too.
            until(() -> thread[0] != null);
        } finally {
            System.setProperty("backend", backend.url());
        }
        assertSame(Looper.getMainLooper().getThread(), thread[0]);
        // The message names the loopback host, which shows the request went to the property's
        // origin and not to api.ridebackend.example.
        assertTrue(error[0].contains("127.0.0.1"));
    }

    @Test
    public void expiredSessionSignsTheDriverOutOtherErrorsOnlyShowTheMessage() {
        signedIn();
        // Code 8, wrong credentials, only raises a toast: no activity starts and the session stays
        // signed in.
        Utility.apiErrorResponseHandler(app, 8, "Wrong email or password");
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(session.isUserLogdIn());

        // Code 96, an expired session, clears the session and restarts at SplashActivity in a new
        // task that replaces the old one.
        Utility.apiErrorResponseHandler(app, 96, "Session expired");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // Only the two task flags are masked out and compared, so other flags on the intent cannot
        // fail the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertFalse(session.isUserLogdIn());
        assertEquals("", session.getSessionToken());
    }

    @Test
    public void dateFormatChangesAndAnUnparsableDateGivesEmpty() {
        // 2026-12-16 19:20:00 parsed with yyyy-MM-dd HH:mm:ss and written as dd/MM/yyyy gives
        // 16/12/2026, and written as HH:mm it gives 19:20.
        assertEquals("16/12/2026", Utility.changeDateTimeFormate("2026-12-16 19:20:00", "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
        assertEquals("19:20", Utility.changeDateTimeFormate("2026-12-16 19:20:00", "yyyy-MM-dd HH:mm:ss", "HH:mm"));
        // "soon" does not match the input pattern, and the method returns an empty string instead
        // of throwing.
        assertEquals("", Utility.changeDateTimeFormate("soon", "yyyy-MM-dd HH:mm:ss", "HH:mm"));
    }
}
