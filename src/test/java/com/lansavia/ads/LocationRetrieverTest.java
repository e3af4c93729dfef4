/*
 * Drives LocationRetriever through Robolectric's shadow LocationManager and ConnectivityManager,
 * delivering fixes as simulated updates and reading them back as strings and a source code. The
 * tests show that a GPS fix outranks a later network fix. The source of a network fix follows the
 * connection type, and last known fixes seed a new retriever. With no fix, the strings are empty
 * and the location is the origin. Without permission no updates are requested, and the retriever
 * does not keep an Activity alive.
 */
package com.lansavia.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class LocationRetrieverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One location shadow for the test instance, used both to feed fixes and to inspect the
     * registered listeners.
     */
    private final ShadowLocationManager locations =
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

    private static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Grants the permissions before construction, because without them the constructor asks for no
     * updates.
     */
    private LocationRetriever permittedRetriever() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE);
        return new LocationRetriever(app);
    }

    /**
     * Replaces the network info of one connection type, which changes the source reported for
     * network fixes.
     */
    private void setNetworkState(int type, NetworkInfo.State state) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.IDLE, type, 0, true, state));
    }

    private void deliver(Location location) {
        // The main looper is idled so that any callback the update queued has run before the
        // getters are read.
        locations.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gpsFixWinsOverNetworkFix() {
        LocationRetriever retriever = permittedRetriever();
        deliver(fix(LocationManager.GPS_PROVIDER, 32.5, 34.75));
        assertEquals("32.5", retriever.GetLatitude());
        assertEquals("34.75", retriever.GetLongitude());
        assertEquals(MiConstants.LocationSourceType.GPS.getCode(), retriever.GetLocationSource());

        // A network fix arriving after a GPS fix leaves the GPS values in place.
        deliver(fix(LocationManager.NETWORK_PROVIDER, 10.5, 20.5));
        assertEquals("32.5", retriever.GetLatitude());
        assertEquals("34.75", retriever.GetLongitude());
    }

    @Test
    public void networkFixAloneGivesItsSourceFromTheConnection() {
        LocationRetriever retriever = permittedRetriever();
        deliver(fix(LocationManager.NETWORK_PROVIDER, 10.5, 20.5));
        assertEquals("10.5", retriever.GetLatitude());
        assertEquals("20.5", retriever.GetLongitude());
        // With the connectivity shadow untouched, a network fix is reported as Cellular.
        assertEquals(MiConstants.LocationSourceType.Cellular.getCode(), retriever.GetLocationSource());

        // Mobile is disconnected and WiFi connected, so the next network fix reports Wifi.
        setNetworkState(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        setNetworkState(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        deliver(fix(LocationManager.NETWORK_PROVIDER, 11.5, 21.5));
        assertEquals("11.5", retriever.GetLatitude());
        assertEquals(MiConstants.LocationSourceType.Wifi.getCode(), retriever.GetLocationSource());
    }

    @Test
    public void noFixGivesEmptyValuesAndTheOrigin() {
        LocationRetriever retriever = permittedRetriever();
        assertEquals("", retriever.GetLatitude());
        assertEquals("", retriever.GetLongitude());
        assertEquals(MiConstants.LocationSourceType.None.getCode(), retriever.GetLocationSource());
        // With no fix, getAsLocation still returns a Location, at 0,0, rather than null.
        Location location = retriever.getAsLocation();
        assertEquals(0, location.getLatitude(), 0);
        assertEquals(0, location.getLongitude(), 0);
    }

    @Test
    public void lastKnownFixesSeedTheRetriever() {
        // The seed is set before construction, so the fix comes from the last known location and
        // not from an update.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 10.5, 20.5));
        LocationRetriever retriever = permittedRetriever();
        assertEquals("10.5", retriever.GetLatitude());
        assertEquals(MiConstants.LocationSourceType.Cellular.getCode(), retriever.GetLocationSource());

        // Adding a GPS last known fix makes a new retriever prefer it over the network one.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 32.5, 34.75));
        retriever = permittedRetriever();
        assertEquals("32.5", retriever.GetLatitude());
        assertEquals(MiConstants.LocationSourceType.GPS.getCode(), retriever.GetLocationSource());
    }

    @Test
    public void retrieverDoesNotKeepTheActivity() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        WeakReference<Activity> activity = new WeakReference<>(screen.get());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationRetriever retriever = new LocationRetriever(screen.get());
        screen.destroy();
        screen = null;
        // Collection is not immediate, so the loop runs System.gc up to 20 times, 50 ms apart,
        // until the weak reference clears.
        for (int i = 0; i < 20 && activity.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(activity.get());
        // Keeping the retriever reachable means the Activity cannot have been freed merely because
        // the retriever was.
        assertNotNull(retriever); // the retriever itself stays reachable up to here
    }

    @Test
    public void withoutPermissionNoUpdatesAreAsked() {
        // No permission has been granted in this test, so no listener may be registered.
        new LocationRetriever(app);
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }
}
