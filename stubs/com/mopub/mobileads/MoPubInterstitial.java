package com.mopub.mobileads;

import android.content.Context;

/**
 * Stand-in for the MoPub SDK's MoPubInterstitial, which can't be had here: loading loads its view;
 * nothing is shown.
 */
public class MoPubInterstitial {
    protected MoPubInterstitialView mInterstitialView;

    public MoPubInterstitial(Context context, String adUnitId) {
        mInterstitialView = new MoPubInterstitialView(context);
        mInterstitialView.setAdUnitId(adUnitId);
    }

    public void load() {
        mInterstitialView.loadAd();
    }

    public class MoPubInterstitialView extends MoPubView {
        public MoPubInterstitialView(Context context) {
            super(context, null);
        }
    }
}
