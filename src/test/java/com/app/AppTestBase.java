package com.app;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Process;

import com.app.utility.SessionManager;
import com.app.utility.VariableConstants;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import standin.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against the backend stand-in (one per JVM, reset to its seed before each test). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static Backend backend;
    protected Application app;
    protected SessionManager session;

    @Before
    public void setUpApp() {
        if (backend == null) {
            backend = Backend.start();
            System.setProperty("backend", backend.url());
        }
        backend.reset();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
        VariableConstants.PassengerCanceled = false;
        VariableConstants.NEW_LATER_BOOKING = false;
        VariableConstants.TIPA = "";
        app = RuntimeEnvironment.getApplication();
        session = new SessionManager(app);
        ranked(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
    }

    /** Ranks the app's process as Android would: foreground while one of its screens shows. */
    protected void ranked(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = importance;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    /** A driver signed in as SplashActivity leaves the session. */
    protected void signedIn() {
        backend.state().getAsJsonArray("tokens").add("token-1");
        session.setSessionToken("token-1");
        session.setDeviceId("device-1");
        session.setIsUserLogdIn(true);
    }

    /** Runs the main looper until the condition holds: replies arrive on OkHttp's own threads. */
    protected static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in 10 s");
    }
}
