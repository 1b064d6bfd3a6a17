/*
 * Drives SplashActivity, SelectLanguage and RegisterActWithWebView through Robolectric by clicking
 * their buttons. It then checks which activity each one starts, what the session holds afterwards
 * and what toast, field error or web page appears. Each test builds a fresh splash screen with
 * splash(), and the sign-in tests fill and submit the form with type(). Tests that depend on a
 * server reply poll with until() from the base class instead of asserting right after the click,
 * because the request completes later. The token check assumes the backend's tokens array held
 * nothing before this sign-in.
 */
package com.app.taxicaredriver;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;

import com.app.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's sign-in, language and registration. */
public class SignInTest extends AppTestBase {

    /**
     * setup() runs the create, start and resume steps, so the views exist and any redirect made
     * during start-up has already happened when this returns.
     */
    private SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private void type(SplashActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        // The click runs the activity's own field checks and request, so callers assert afterwards
        // or wait with until() when a server reply is involved.
        activity.findViewById(R.id.btn_sign_in).performClick();
    }

    @Test
    public void signedInDriverGoesStraightToMain() {
        // With the session already marked signed in, the splash screen starts MainActivity and
        // finishes itself during setup, with no click at all.
        signedIn();
        SplashActivity activity = splash();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInStoresTheTokenAndOpensMain() {
        SplashActivity activity = splash();
        type(activity, "driver@example.com", "secret1");
        // The reply is handled later, so the test waits for the activity to finish before it reads
        // the session.
        until(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(session.isUserLogdIn());
        // The stored token must equal the first entry the backend recorded, which holds only when
        // that array started empty for this run.
        assertEquals(backend.state().getAsJsonArray("tokens").get(0).getAsString(), session.getSessionToken());
        assertFalse(session.getDeviceId().isEmpty());
        // The car image URL is built on the backend's own origin, so it is compared against
        // backend.url() and not a fixed host.
        assertEquals(backend.url() + "/images/car.png", session.getTypeImage());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        SplashActivity activity = splash();
        type(activity, "driver@example.com", "wrong");
        // The toast appears only once the failed reply arrives, so this polls for it.
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        // The text equals the backend's errMsg, so the app shows the server's message unchanged.
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(session.isUserLogdIn());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyFieldAsksForItAndSendsNothing() {
        SplashActivity activity = splash();
        // A valid email with an empty password should put the error on the password field alone.
        type(activity, "driver@example.com", "");
        assertNotNull(((EditText) activity.findViewById(R.id.et_password)).getError());
        assertNull(((EditText) activity.findViewById(R.id.et_email)).getError());
        // No request: its progress dialog never showed.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void chosenLanguageIsStored() {
        SplashActivity splash = splash();
        splash.findViewById(R.id.btn_language).performClick();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        SelectLanguage activity = Robolectric.buildActivity(SelectLanguage.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_List);
        // Measuring and laying out the list binds its view holders; without this,
        // findViewHolderForAdapterPosition(1) has no holder to click.
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Clicking the second row stores 1, so the stored language follows the row position.
        assertEquals(1, session.getLang());
        activity.findViewById(R.id.tv_done).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registerLoadsTheRegistrationPage() {
        SplashActivity splash = splash();
        splash.findViewById(R.id.btn_register).performClick();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        RegisterActWithWebView activity = Robolectric.buildActivity(RegisterActWithWebView.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView1);
        // The page loaded must be the reg_url resource string, with JavaScript on and both kinds
        // of file access off.
        assertEquals(activity.getString(R.string.reg_url), shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertFalse(webView.getSettings().getAllowFileAccess() || webView.getSettings().getAllowFileAccessFromFileURLs());
        activity.findViewById(R.id.ll_back_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
