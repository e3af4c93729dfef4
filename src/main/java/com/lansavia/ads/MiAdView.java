package com.lansavia.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.location.Location;
import android.util.AttributeSet;

import com.mopub.mobileads.MiAdViewController;
import com.mopub.mobileads.MoPubView;

public class MiAdView extends MoPubView {

    public MiAdView(Context context) throws MissingKeyException {

        this(context, null);
    }


    String mCustomKey = null;

    /**
     * The superclass constructor runs before init, so no code inside super may depend on
     * LansaVia being initiated.
     */
    public MiAdView(Context context, AttributeSet attrs) throws MissingKeyException {

        super(context, attrs);

        if(!LansaVia.isInitiated()){
            LansaVia.init(context);
        }
        mAdViewController = MiAdViewControllerFactory.create(context, this);
        // Goes through super because this class overrides setLocation to do nothing; no location
        // is set when init could not start a LocationRetriever.
        if (LansaVia.retriver != null) {
            super.setLocation(LansaVia.retriver.getAsLocation());
        }
        mAdViewController.setAutorefreshEnabled(true);

        // The ad unit key comes from the apiKey XML attribute; it is null when attrs is null or
        // the attribute is absent.
        int[] srcAttr = {android.R.attr.apiKey};
        TypedArray typedArray = context.obtainStyledAttributes(attrs, srcAttr);

        try {
            mCustomKey = typedArray.getString(0);
            mAdViewController.setAdUnitId(mCustomKey);
        } finally {
            typedArray.recycle();
        }
    }

    public MiAdView setSize(int width, int height){
        if(mAdViewController != null){
            ((MiAdViewController)mAdViewController).setSize(width, height);
        }
        return this;
    }

    public MiAdView setKey(final String customKey) {
        this.mCustomKey = customKey;
        mAdViewController.setAdUnitId(mCustomKey);
        return this;
    }

    @Override
    public void setPostitial(boolean isPostitial){
        if(mAdViewController != null){
            mAdViewController.getAdConfiguration().setPostitial(isPostitial);
        }
    }

    @Override
    public void setLocation(Location location) {
    }
}
