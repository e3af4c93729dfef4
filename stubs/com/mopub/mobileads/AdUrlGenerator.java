package com.mopub.mobileads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the MoPub SDK's AdUrlGenerator, which can't be had here: builds an ad request URL
 * from what it is handed and what the Context tells.
 */
public abstract class AdUrlGenerator {
    protected final TelephonyManager mTelephonyManager;
    protected String mKeywords;
    protected Location mLocation;
    protected boolean mFacebookSupportEnabled;
    private final Context mContext;
    private StringBuilder mStringBuilder;
    private boolean mFirstParam;

    public AdUrlGenerator(Context context) {
        mContext = context;
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public abstract String generateUrlString(String serverHostname);

    public AdUrlGenerator withKeywords(String keywords) {
        mKeywords = keywords;
        return this;
    }

    public AdUrlGenerator withFacebookSupported(boolean enabled) {
        mFacebookSupportEnabled = enabled;
        return this;
    }

    public AdUrlGenerator withLocation(Location location) {
        mLocation = location;
        return this;
    }

    protected void initUrlString(String serverHostname, String handlerType) {
        mStringBuilder = new StringBuilder("http://" + serverHostname + handlerType + "?");
        mFirstParam = true;
    }

    protected String getFinalUrlString() {
        return mStringBuilder.toString();
    }

    /** Appends key=value, URL-encoded; a null or empty value adds nothing. */
    protected void addParam(String key, String value) {
        if (value == null || value.length() == 0) {
            return;
        }
        if (!mFirstParam) {
            mStringBuilder.append("&");
        }
        mFirstParam = false;
        try {
            mStringBuilder.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    protected void setApiVersion(String apiVersion) {
        addParam("v", apiVersion);
    }

    protected void setUdid(String udid) {
        addParam("udid", udid);
    }

    protected void setKeywords(String keywords) {
        addParam("q", keywords);
    }

    protected void setLocation(Location location) {
        if (location != null) {
            addParam("ll", location.getLatitude() + "," + location.getLongitude());
            addParam("lla", "" + (int) location.getAccuracy());
        }
    }

    protected void setTimezone(String timeZoneOffset) {
        addParam("z", timeZoneOffset);
    }

    protected void setOrientation(int orientation) {
        String o = "u";
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            o = "p";
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            o = "l";
        } else if (orientation == Configuration.ORIENTATION_SQUARE) {
            o = "s";
        }
        addParam("o", o);
    }

    protected void setMraidFlag(boolean mraid) {
        if (mraid) {
            addParam("mr", "1");
        }
    }

    /** The mobile country code: the first three digits of the network operator. */
    protected void setMccCode(String networkOperator) {
        addParam("mcc", networkOperator == null ? "" : networkOperator.substring(0, Math.min(3, networkOperator.length())));
    }

    /** The mobile network code: the digits after the country code. */
    protected void setMncCode(String networkOperator) {
        addParam("mnc", networkOperator == null || networkOperator.length() < 3 ? "" : networkOperator.substring(3));
    }

    protected void setIsoCountryCode(String iso) {
        addParam("iso", iso);
    }

    protected void setCarrierName(String carrierName) {
        addParam("cn", carrierName);
    }

    protected void setNetworkType(int type) {
        addParam("ct", "" + type);
    }

    protected void setAppVersion(String appVersion) {
        addParam("av", appVersion);
    }

    protected String getUdidFromContext(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    protected String getTimeZoneOffsetString() {
        return new SimpleDateFormat("Z", Locale.US).format(new Date());
    }

    /**
     * Always false in this stub. MoPub's generator reports true when its MRAID view class can be
     * loaded.
     */
    protected boolean detectIsMraidSupported() {
        return false; // no MRAID view is part of this stand-in
    }

    protected String getNetworkOperator() {
        return mTelephonyManager.getNetworkOperator();
    }

    /** The active network's ConnectivityManager type, or -1 when it is unknown. */
    protected int getActiveNetworkType() {
        if (mContext.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            if (info != null) {
                return info.getType();
            }
        }
        return -1;
    }

    protected String getAppVersionFromContext(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Joins two keyword lists with a comma; either may be empty. */
    protected String addKeyword(String keywords, String addition) {
        if (addition == null || addition.length() == 0) {
            return keywords;
        }
        return (keywords == null || keywords.length() == 0) ? addition : keywords + "," + addition;
    }

    /** Facebook's attribution can't be had here, so there is no Facebook keyword to add. */
    protected String getFacebookKeyword(Context context, boolean enabled) {
        return null;
    }
}
