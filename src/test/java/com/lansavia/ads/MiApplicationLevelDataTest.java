/*
 * Checks MiApplicationLevelData's process-wide singleton. The SDK version is 1.0, and a
 * 32-hex-digit session id exists once the context is set. The app key and sub id stay as first
 * set. Seconds and minutes come back in milliseconds, and a later app param replaces an earlier
 * one of the same name.
 */
package com.lansavia.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiApplicationLevelDataTest {

    @Test
    public void keepsProcessWideSettings() {
        MiApplicationLevelData data = MiApplicationLevelData.getInstance();
        data.SetApplicationContextAndInfo(RuntimeEnvironment.getApplication());
        assertEquals("1.0", MiApplicationLevelData.GetSdkVersion());
        assertTrue(data.GetSessionID().matches("[0-9a-f]{32}"));

        MiApplicationLevelData.SetExtreData("app", "sub");
        // This second call does not replace the values from the first.
        MiApplicationLevelData.SetExtreData("other", "other");
        assertEquals("app", MiApplicationLevelData.GetAppKey());
        assertEquals("sub", MiApplicationLevelData.GetSourceSubId());

        MiApplicationLevelData.SetServerDownRecoveryTimeoutInSec(30);
        MiApplicationLevelData.SetAppCacheExpirationTimeInMin(5);
        // 30 seconds gives 30000 ms and 5 minutes gives 300000 ms.
        assertEquals(30000, MiApplicationLevelData.GetServerDownRecoveryTimeoutInMilliSec());
        assertEquals(300000, MiApplicationLevelData.GetAppCacheExpirationTimeInMilliSec());

        MiApplicationLevelData.AddAppParam("p", "1");
        MiApplicationLevelData.AddAppParam("p", "2");
        assertEquals("2", data.GetAppParamsHashtable().get("p"));
    }
}
