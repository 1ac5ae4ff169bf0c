package com.norsatix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norsatix.stub.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the restaurant server's stand-in (stubs/server), which
 * the JVM's proxy setting in pom.xml points every plain-HTTP request at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** Runs the main looper (Volley answers there) until done holds, for at most ten seconds. */
    protected static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) {
                return;
            }
            sleep();
        }
        throw new AssertionError("timed out");
    }

    /** Lets answers already on their way arrive, for a screen whose result is that nothing changes. */
    protected static void idleAWhile() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            sleep();
        }
    }

    /**
     * Runs the main looper until the stand-in has seen no new request for a while: the answers
     * to the requests a step made, and to those their answers made, have arrived.
     */
    protected static void idleUntilQuiet() {
        StubServer.clearRequests();
        int seen = -1;
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 8; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            sleep();
            int now = StubServer.requests().size();
            quiet = now == seen ? quiet + 1 : 0;
            seen = now;
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity that from started, created as Android would create it. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until from starts an activity of the given type, then creates it. */
    protected static <T extends Activity> T waitForNext(Activity from, Class<T> type) {
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** The app's start: the launcher activity loads the settings and opens the main screen. */
    protected static MainActivityBottomNavigation startApp() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        MainActivityBottomNavigation main = waitForNext(splash, MainActivityBottomNavigation.class);
        assertTrue(splash.isFinishing());
        return main;
    }

    /**
     * The internet error screen that from started for a result: the network comes back, Try Again
     * closes it and its result goes back to from.
     */
    protected static void closeErrorScreenOnline(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        InternetErrorActivity error = Robolectric.buildActivity(InternetErrorActivity.class, started.intent).setup().get();
        setOnline(true);
        error.findViewById(R.id.btnTryAgain).performClick();
        assertTrue(error.isFinishing());
        shadowOf(from).receiveResult(started.intent, shadowOf(error).getResultCode(), shadowOf(error).getResultIntent());
    }

    private static final String STAND_IN_PORT = System.getProperty("http.proxyPort");

    /** Points the app's requests at a port where nothing listens, so that each fails, or back at the stand-in. */
    protected static void serverDown(boolean down) {
        System.setProperty("http.proxyPort", down ? "1" : STAND_IN_PORT);
    }

    @After
    public void serverUp() {
        serverDown(false);
    }

    protected static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    protected static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }
}
