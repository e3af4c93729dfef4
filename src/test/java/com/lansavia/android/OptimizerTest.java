/*
 * Runs Optimizer against EventsServer on this machine, which it reaches through the JVM's http
 * proxy properties, set before each test and cleared after it. The tests check that the user key
 * from /Launch is stored in shared preferences and that events are sent under it. The next request
 * from a second create is an OPEN event. With the service down, Optimizer keeps no user key and
 * later sends events with an empty key, which the service refuses.
 */
package com.lansavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import eventsservice.EventsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OptimizerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private EventsServer events;

    @Before
    public void pointAtTheEventsService() throws Exception {
        events = new EventsServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + events.getPort());
    }

    @After
    public void stopTheEventsService() {
        events.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Polls up to 100 times at 100 ms, about ten seconds, and then asserts, so a timeout fails on
     * the condition itself.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void launchGivesAUserKeyThatEventsAreSentUnder() throws Exception {
        Optimizer optimizer = Optimizer.create(activity, "app-key");
        await(() -> optimizer.getUserId() != null);
        String userKey = optimizer.getUserId();
        assertEquals("Launch app-key/ -> X-MI-UserKey=" + userKey, events.taken.get(0));
        assertEquals(userKey, activity.getSharedPreferences("MI-UserKey", Context.MODE_PRIVATE)
                .getString("MI-UserKey", null));

        optimizer.sendEvent("PLAY", "movie=1");
        await(() -> events.taken.size() == 2);
        assertEquals("Event PLAY movie=1 for " + userKey + " -> 200", events.taken.get(1));

        Optimizer.create(activity, "app-key");
        await(() -> events.taken.size() == 3);
        assertEquals("Event OPEN null for " + userKey + " -> 200", events.taken.get(2));
    }

    @Test
    public void keepsRunningWithTheServiceDownOrRefusing() throws Exception {
        int port = events.getPort();
        events.stop();
        Optimizer optimizer = Optimizer.create(activity, "app-key");
        // Gives the launch attempt time to fail while nothing listens on the port.
        Thread.sleep(1000);
        assertNull(optimizer.getUserId());

        // Restarted on the same port because the proxy properties still point there.
        events = new EventsServer(port);
        optimizer.sendEvent("PLAY", "movie=1");
        await(() -> !events.taken.isEmpty());
        assertEquals("Event PLAY movie=1 for  -> 403", events.taken.get(0));
        assertNull(optimizer.getUserId());
    }
}
