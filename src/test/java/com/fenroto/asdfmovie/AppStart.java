package com.fenroto.asdfmovie;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import eventsservice.EventsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric, its host here, with the events service stand-in on this
 * machine: mvn -B test -Dtest=AppStart (the test command leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port. The proxy properties then send the app's
        // plain-HTTP requests there.
        EventsServer events = new EventsServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + events.getPort());
        ShadowLog.stream = System.out;
        // Granted before setup so that the permission checks made during onCreate pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE);

        Robolectric.buildActivity(MainActivity.class).setup();

        // Waits at most 100 × 100 ms, or 10 s, for the first request to arrive before stopping the
        // service.
        for (int i = 0; i < 100 && events.taken.isEmpty(); i++) {
            Thread.sleep(100);
        }
        events.stop();
    }
}
