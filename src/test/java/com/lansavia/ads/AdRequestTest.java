/*
 * Checks the ad request URLs that MiAdView and MiInterstitial build by parsing the last URL logged
 * under the MiAdViewController tag into a map of parameters. Each test first loads an ad and then
 * reads lastAdRequest, so only the most recent request is ever checked. The tests cover the key,
 * size, full-screen flag, targeting and location. An @After resets the targeting set through
 * LansaVia's static setters, so that one test's age or gender does not carry into the next.
 */
package com.lansavia.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.util.DisplayMetrics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The ad request URLs that the banner and the interstitial build, as MiAdViewController logs them. */
@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {
    /**
     * JUnit makes a new instance for each test, so each test builds its own set-up Activity and
     * uses it as the Context of every ad.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void clearTargeting() {
        LansaVia.setAge(-1);
        LansaVia.setGender(null);
    }

    /**
     * Throws if nothing has been logged under the tag yet, because get(-1) fails on an empty list.
     */
    static Map<String, String> lastAdRequest() throws Exception {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MiAdViewController");
        String url = logs.get(logs.size() - 1).msg.replace("Ad Url: ", "");
        assertEquals("http://ad.lansavia.com/pub_ad", url.substring(0, url.indexOf('?')));
        Map<String, String> params = new HashMap<>();
        // Each pair is split at its first '=' only, so a value that contains '=' stays whole; a
        // pair with no '=' makes kv[1] throw. A repeated key keeps its last value. For example,
        // "ll=32.5%2C34.75" maps ll to "32.5,34.75".
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return params;
    }

    @Test
    public void bannerFromLayoutAttributesRequestsItsKey() throws Exception {
        new MiAdView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.apiKey, "k1").build()).loadAd();

        Map<String, String> p = lastAdRequest();
        assertEquals("k1", p.get("sourcekey"));
        assertEquals("qs", p.get("format"));
        assertEquals("android", p.get("os"));
        assertEquals(LansaVia.sSessionId, p.get("sid"));
        assertEquals("3.1", p.get("nv"));
        assertEquals("3.0", p.get("version"));
        // lp carries the provider list, so this holds only while LansaVia.hasAdMob() is true on
        // the test classpath.
        assertEquals("adMob", p.get("lp"));
        assertEquals("0", p.get("fs"));
        // With no setSize call, the banner asks for 320 by 120.
        assertEquals("320", p.get("w"));
        assertEquals("120", p.get("h"));
        assertNotNull(p.get("osv"));
        assertNotNull(p.get("reqid"));
        assertNotNull(p.get("sc"));
    }

    @Test
    public void bannerFromCodeTakesTheManifestKeyThenItsOwnKeyAndSize() throws Exception {
        MiAdView banner = new MiAdView(activity);
        banner.loadAd();
        // A banner built in code with no key falls back to the application id in the manifest
        // metadata.
        assertEquals("placeholder-key", lastAdRequest().get("sourcekey"));

        // setKey and setSize return the banner, so they chain, and the next loadAd uses both.
        banner.setKey("k2").setSize(300, 50).loadAd();
        Map<String, String> p = lastAdRequest();
        assertEquals("k2", p.get("sourcekey"));
        assertEquals("300", p.get("w"));
        assertEquals("50", p.get("h"));
    }

    @Test
    public void interstitialRequestsTheFullScreen() throws Exception {
        MiInterstitial interstitial = new MiInterstitial(activity, "k");
        interstitial.load();

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        Map<String, String> p = lastAdRequest();
        assertEquals("1", p.get("fs"));
        assertEquals("k", p.get("sourcekey"));
        // The full-screen size is sent in dp: pixels are divided by density and then truncated, so
        // 480 px at density 1.5 gives "320".
        assertEquals("" + (int) (activity.getWindowManager().getDefaultDisplay().getWidth() / metrics.density), p.get("w"));
        assertEquals("" + (int) (activity.getWindowManager().getDefaultDisplay().getHeight() / metrics.density), p.get("h"));

        interstitial.setKey("k3").setSize(300, 250).load();
        p = lastAdRequest();
        assertEquals("k3", p.get("sourcekey"));
        assertEquals("300", p.get("w"));
        assertEquals("250", p.get("h"));
    }

    /**
     * Density 1.5 gives fractional quotients; (int) truncates rather than rounds, so 481 px would
     * give "320", not "321".
     */
    @Test
    @Config(qualifiers = "hdpi")
    public void interstitialSizeIsInDpOnAFractionalDensity() throws Exception {
        new MiInterstitial(activity, "k").load();
        assertEquals("" + (int) (activity.getWindowManager().getDefaultDisplay().getWidth() / 1.5f),
                lastAdRequest().get("w"));
    }

    @Test(expected = MissingKeyException.class)
    public void interstitialWithoutKeyBeforeInitThrows() throws Exception {
        // Clears the private static flag through reflection, so the constructor that takes no key
        // has no key from init to fall back on.
        java.lang.reflect.Field initiated = LansaVia.class.getDeclaredField("sIsInitiated");
        initiated.setAccessible(true);
        initiated.set(null, false);

        new MiInterstitial(activity);
    }

    @Test
    public void targetingGoesIntoEveryRequest() throws Exception {
        MiAdView banner = new MiAdView(activity);
        banner.loadAd();
        assertFalse(lastAdRequest().containsKey("age"));
        assertFalse(lastAdRequest().containsKey("gender"));

        LansaVia.setAge(30);
        LansaVia.setGender(LansaVia.MIGender.FEMALE);
        banner.loadAd();
        assertEquals("30", lastAdRequest().get("age"));
        assertEquals("f", lastAdRequest().get("gender"));

        // An age of 0 is left out of the request, while the gender is still sent; this shows that
        // targeting also reaches interstitial requests.
        LansaVia.setAge(0);
        LansaVia.setGender(LansaVia.MIGender.MALE);
        new MiInterstitial(activity, "k").load();
        assertFalse(lastAdRequest().containsKey("age"));
        assertEquals("m", lastAdRequest().get("gender"));
    }

    @Test
    public void bannerCarriesTheKnownLocation() throws Exception {
        // The permission and the last known fix are set before init, so the retriever that init
        // starts can pick up the fix.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.5);
        fix.setLongitude(34.75);
        fix.setAccuracy(20);
        shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        LansaVia.init(activity);

        new MiAdView(activity).loadAd();
        Map<String, String> p = lastAdRequest();
        assertEquals("32.5,34.75", p.get("ll"));
        // lla is the accuracy truncated to an int, so 20.0 gives "20".
        assertEquals("20", p.get("lla"));
    }

    @Test
    public void bannerLoadsWithoutLocationWhenInitCouldNotStartTheRetriever() throws Exception {
        LansaVia.init(activity);
        // With no retriever, loadAd must still send a request, just without ll.
        LansaVia.retriver = null; // as when the LocationRetriever constructor throws in init

        new MiAdView(activity).loadAd();
        assertFalse(lastAdRequest().containsKey("ll"));
    }
}
