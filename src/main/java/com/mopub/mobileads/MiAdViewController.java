package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Display;

import com.lansavia.ads.MiInterstitial;

import java.util.List;

public class MiAdViewController extends AdViewController {
	private static final String TAG = "MiAdViewController";

	private String mCustomKey;
	private List<String> mLocalProviders;

	// defaults: potentially overridden by custom-setter later
	private int mAdWidth = 0;
	private int mAdHeight = 0;

	public MiAdViewController(Context context, MoPubView moPubView) {
		super(context, moPubView);
	}

	@Override
	String generateAdUrl() {
		boolean isFullScreen = false; // default

		// Postitial configurations always stay banner-sized.
		if (!(getAdConfiguration().isPostitial())) {
			isFullScreen = MiInterstitial.isFullScreen(mMoPubView);
		}
		// Must run before withSize below copies the fields.
		updateSizes(isFullScreen);

		// The hostname argument is ignored by the generator.
		String urlString = new MiAdUrlGenerator(mContext)
				.withKey(mCustomKey)
				.withLocalProviders(mLocalProviders)
				.withSize(mAdWidth, mAdHeight)
				.withFullScreen(isFullScreen)
				.withKeywords(mKeywords)
				.withFacebookSupported(mFacebookSupportEnabled)
				.withLocation(mLocation)
				.generateUrlString("whatever");
		Log.i(TAG, "Ad Url: " + urlString);
		return urlString;
	}

	/**
	 * updates the sizing metrics for the adview/MRaidView
	 * @param isFullScreen
	 */
	private void updateSizes(boolean isFullScreen) {
		float density = mContext.getResources().getDisplayMetrics().density;

		// Sizes below 1 are filled in and written back to the fields, so later requests reuse
		// them. For example, 320 px at density 2.0 gives 160 dp.
		if (isFullScreen) {
			// screen size converted to dp, where no size is set
			Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
			if (mAdWidth < 1) {
				mAdWidth = (int) (display.getWidth() / density);
			}
			if (mAdHeight < 1) {
				mAdHeight = (int) (display.getHeight() / density);
			}
		} else { // banner
			// Before layout the measured size is 0, which leaves 0. MiAdUrlGenerator then sends
			// its default size instead.
			if (mAdWidth < 1) {
				// normalize to dp size.
				mAdWidth = (int) (mMoPubView.getMeasuredWidth() / density);
			}
			if (mAdHeight < 1) {
				mAdHeight = (int) (mMoPubView.getMeasuredHeight() / density);
			}
		}
	}

	public void setLocalProviders(List<String> localProviders) {
		mLocalProviders = localProviders;

	}

	public void setSize(int width, int height) {
		mAdWidth = width;
		mAdHeight = height;
	}
	

    /**
     * Stores the given id as the custom MI key.
     * 
     * @param customKey
     */
    @Override
    public void setAdUnitId(String customKey) {
    	// The id is not passed to the superclass; it is used only as the MI key.
    	this.mCustomKey = customKey;
       
    }

    /**
     * Loads a new MI ad using the generated URL.
     */
    @Override
    public void loadAd() {
    	String url = generateAdUrl();

    	loadNonJavascript(url);
    }
}
