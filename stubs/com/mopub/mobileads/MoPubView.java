package com.mopub.mobileads;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the MoPub SDK's MoPubView, which can't be had here: a FrameLayout that hands its
 * calls to the controller that a subclass gives it.
 */
public class MoPubView extends FrameLayout {
    public AdViewController mAdViewController;

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocation(Location location) {
        if (mAdViewController != null) {
            mAdViewController.setLocation(location);
        }
    }

    public void setPostitial(boolean isPostitial) {
        if (mAdViewController != null) {
            mAdViewController.getAdConfiguration().setPostitial(isPostitial);
        }
    }

    public void setAdUnitId(String adUnitId) {
        if (mAdViewController != null) {
            mAdViewController.setAdUnitId(adUnitId);
        }
    }

    /**
     * Without a controller this does nothing. MoPub's MoPubView makes its own controller when it
     * is constructed.
     */
    public void loadAd() {
        if (mAdViewController != null) {
            mAdViewController.loadAd();
        }
    }
}
