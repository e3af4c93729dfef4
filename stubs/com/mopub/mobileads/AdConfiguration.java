package com.mopub.mobileads;

/**
 * Stand-in for the MoPub SDK's AdConfiguration, which can't be had here: holds the postitial flag.
 */
public class AdConfiguration {
    private boolean mIsPostitial;

    public boolean isPostitial() {
        return mIsPostitial;
    }

    public void setPostitial(boolean isPostitial) {
        mIsPostitial = isPostitial;
    }
}
