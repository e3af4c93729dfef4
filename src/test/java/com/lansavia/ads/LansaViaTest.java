/*
 * Checks LansaVia.init in three cases. With the manifest key, init marks the SDK as started and
 * creates a location retriever. A null key throws MissingKeyException. A manifest without the
 * AdMob AdActivity declaration makes init throw an Error with a fixed message.
 */
package com.lansavia.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LansaViaTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void initWithTheManifestKeyStartsTheSdk() {
        LansaVia.init(app);

        assertTrue(LansaVia.isInitiated());
        assertNotNull(LansaVia.retriver);
    }

    @Test(expected = MissingKeyException.class)
    public void initWithoutKeyThrows() {
        LansaVia.init(app, null);
    }

    @Test
    public void initWithoutTheAdActivityDeclarationThrows() {
        // Removes the declaration from Robolectric's package manager, so init's manifest check
        // fails before the key is used.
        shadowOf(app.getPackageManager()).removeActivity(
                new ComponentName(app, "com.google.android.gms.ads.AdActivity"));
        try {
            LansaVia.init(app, "key");
            fail();
        } catch (Error e) {
            assertEquals("AdMob AdView acitivity definition is missing in the Manifest file", e.getMessage());
        }
    }
}
