/*
 * Base class for tests that run the real DriverApp against the local API server. Subclasses seed a
 * logged-in driver with loginAs, read the server's JSON state through stateItem, open activities
 * with open and inspect what they started with started. waitFor and toast run the main looper
 * first, so posted callbacks have already happened when assertions read their results.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.DriverInfo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Runs the app under Robolectric against the API server stand-in, started once and reset for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Static, so it outlives each test instance and is shared by later tests.
     */
    protected static ApiServer server;

    @Before
    public void startServer() throws Exception {
        // The first test starts the server; later ones reset it instead of starting a second one.
        if (server == null) {
            server = ApiServer.start();
        } else {
            server.reset();
        }
    }

    protected DriverApp app() {
        return DriverApp.getInstance();
    }

    /** Logs the seeded driver in as the log-in screen would, and gives the app a position. */
    protected void loginAs(long driverId) {
        // Throws a NullPointerException when no driver with that id is in the server state,
        // because stateItem then returns null.
        JsonObject d = stateItem("drivers", "id", driverId);
        // The server's JSON record is mapped onto DriverInfo field by field through Gson and
        // stored locally.
        new com.google.gson.Gson().fromJson(d, DriverInfo.class).saveOrUpdate();
        app().setDriverId(driverId);
        app().setLastKnownLocation(location(d.get("latitude").getAsDouble(), d.get("longitude").getAsDouble()));
    }

    protected static Location location(double lat, double lng) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setAccuracy(10);
        loc.setTime(System.currentTimeMillis());
        return loc;
    }

    /** An item of the server's state, found by one field. */
    protected static JsonObject stateItem(String collection, String field, long value) {
        // Linear scan that returns the first match. The field must hold a number, and null comes
        // back when nothing matches.
        for (com.google.gson.JsonElement e : server.state().getAsJsonArray(collection)) {
            if (e.getAsJsonObject().get(field).getAsLong() == value) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    protected static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** Lets the main looper run what HTTP replies and timers post until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Ten-second deadline. The condition is checked after each idle so work posted meanwhile
        // has run, and a timeout fails the test with the given label.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // A short sleep gives background threads time to post their replies before the
                // next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The latest toast, once the main looper has shown what was posted. */
    protected static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        // setup drives the activity through create, start and resume before returning it.
        return c.setup().get();
    }

    /** The activity that the given one started last. */
    protected static Intent started(Activity activity) {
        // Takes the intent off the shadow's record of started activities, so it is not returned
        // again; null if nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }
}
