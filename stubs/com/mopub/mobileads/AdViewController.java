package com.mopub.mobileads;

import android.content.Context;
import android.location.Location;

/**
 * Stand-in for the MoPub SDK's AdViewController, which can't be had here: subclasses build the ad
 * request URL; loading keeps that URL and fetches nothing, as the ad service is not rebuilt.
 */
public abstract class AdViewController {
    protected final Context mContext;
    protected final MoPubView mMoPubView;
    protected String mKeywords;
    protected Location mLocation;
    protected boolean mFacebookSupportEnabled;
    private final AdConfiguration mAdConfiguration = new AdConfiguration();
    private boolean mAutorefreshEnabled;
    private String mUrl;

    public AdViewController(Context context, MoPubView moPubView) {
        mContext = context;
        mMoPubView = moPubView;
    }

    abstract String generateAdUrl();

    public abstract void setAdUnitId(String adUnitId);

    public abstract void loadAd();

    void loadNonJavascript(String url) {
        mUrl = url;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    /**
     * Only stores the flag. MoPub's AdViewController also starts or stops its refresh timer.
     */
    public void setAutorefreshEnabled(boolean enabled) {
        mAutorefreshEnabled = enabled;
    }

    public AdConfiguration getAdConfiguration() {
        return mAdConfiguration;
    }
}
