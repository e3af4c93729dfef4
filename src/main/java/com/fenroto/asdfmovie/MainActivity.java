package com.fenroto.asdfmovie;

import android.app.Activity;
import android.os.Bundle;

import com.lansavia.ads.LansaVia;
import com.lansavia.ads.MiAdView;
import com.lansavia.ads.MiInterstitial;
import com.lansavia.android.Optimizer;
import com.mopub.mobileads.MiAdUrlGenerator;

/**
 * The app's start: sets the SDK going with the manifest's key, shows a banner, loads an
 * interstitial and starts event tracking.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init runs first because it creates the location retriever whose fix goes into the
        // banner's request.
        LansaVia.init(this);
        String key = MiAdUrlGenerator.getMetadataApplicationId(this);

        MiAdView banner = new MiAdView(this);
        // The banner is the whole content view; the interstitial and Optimizer need no view.
        setContentView(banner);
        banner.loadAd();

        new MiInterstitial(this, key).load();
        Optimizer.create(this, key);
    }
}
