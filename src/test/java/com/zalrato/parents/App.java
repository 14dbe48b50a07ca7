package com.zalrato.parents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zalrato.backend.Backend;
import com.zalrato.common.util.DEObservableIntent;
import com.zalrato.parents.views.DEInitialView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the Android host for the tests: starts the backend stand-in on 127.0.0.1 with the sample
 * data, points the app's service addresses at it, starts the app from its launcher activity and
 * follows it from screen to screen.
 */
public class App {

    public static final String DATA = "stubs/backend/data.json";

    public final Backend backend;

    public App() throws Exception {
        // The device's shared storage, which the splash checks before showing the school image.
        ShadowEnvironment.addExternalDir("sdcard");
        backend = Backend.start(DATA, 0);
        System.setProperty("zalrato.services.host", "http://127.0.0.1:" + backend.port());
    }

    public void stop() {
        // The test's screens are never destroyed here, so its menus leave the location observer,
        // as they do on destroy, and no later test's broadcast reaches them.
        DEObservableIntent.getInstance().deleteObservers();
        // Lets the calls still running end within this test, so none of them answers into the next.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        backend.stop();
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app as its launcher does and lets it run until it opens its next screen. */
    public Activity start() {
        Activity splash = Robolectric.buildActivity(DEInitialView.class).setup().get();
        return next(splash);
    }

    /**
     * Lets the app run (the main looper, its delayed tasks and the background service calls) until
     * the condition holds; fails after thirty seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app run for a while (the time of a service call and a splash delay). */
    public static void settle() {
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Waits for the next screen of the app it starts (from any activity) and builds it, as the
     * host would; returns it resumed and shown.
     */
    public static Activity next(Activity from) {
        Intent[] started = new Intent[1];
        // System screens (permission requests, settings, viewers) are passed over.
        waitFor(() -> (started[0] = shadowOf(application()).getNextStartedActivity()) != null
                && started[0].getComponent() != null);
        return open(started[0]);
    }

    /** Builds the activity an intent names, as the host would, and returns it resumed and shown. */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
