/*
 * Builds an interstitial on top of MoPubInterstitial and replaces its view with an inner view
 * whose controller comes from MiAdViewControllerFactory. The constructor runs LansaVia.init with
 * the supplied key when the SDK is not yet initiated, then applies the key as the view's ad unit
 * id.
 */
package com.lansavia.ads;

import android.content.Context;
import android.view.View;

import com.mopub.mobileads.MiAdViewController;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * An interstitial ad.
 */
public class MiInterstitial extends MoPubInterstitial {


    /**
     * A null key reaches init, which throws MissingKeyException unless LansaVia was already
     * initialised.
     */
    public MiInterstitial(final Context context) {
        this(context, null);
    }

    public MiInterstitial(final Context activity, final String customKey) {
        // The parent receives an empty id; the real key is applied at the end of this constructor
        // to the view that replaces the parent's.
        super(activity, "");
        if(!LansaVia.isInitiated()){
            LansaVia.init(activity, customKey);
        }
        mInterstitialView = new MiInterstitialView(activity);
        mInterstitialView.setAdUnitId(customKey);
    }

    public MiInterstitial setKey(final String customKey) {
        mInterstitialView.setAdUnitId(customKey);
        return this;
    }

    public static boolean isFullScreen(View v){
        return v instanceof MiInterstitialView;
    }

    public MiInterstitial setSize(int width, int height) {
        // The size is applied only when the view has a controller, which the inner view's
        // constructor always sets.
        if (this.mInterstitialView.mAdViewController != null) {
            ((MiAdViewController) this.mInterstitialView.mAdViewController).setSize(width, height);
        }
        return this;
    }

    public class MiInterstitialView extends MoPubInterstitialView {
        public MiInterstitialView(final Context activity) {
            super(activity);
            mAdViewController = MiAdViewControllerFactory.create(activity, this);
        }
    }



}
