/*
 * Builds the ad request URL as a query string by calling a fixed series of parameter setters on
 * the base URL generator. Callers first set the key, size, full-screen flag and provider list
 * through the with* methods, then call generateUrlString. That method ignores its hostname
 * argument and always starts from the fixed host and handler. Values come from static SDK fields,
 * the device, and the base class's keyword, location and network helpers. Each setter defined here
 * adds at most one parameter through addParam.
 */
package com.mopub.mobileads;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lansavia.ads.LansaVia;
import com.lansavia.ads.MissingKeyException;
import com.lansavia.ads.Utility;
import com.lansavia.ads.custom.Providers;

import java.util.List;
import java.util.UUID;

public class MiAdUrlGenerator extends AdUrlGenerator {

	private final Context mContext;

	private static final String OS = "os";
	private static final String FORMAT = "format";
	private static final String GENDER = "gender";
	private static final String AGE = "age";
	private static final String WIDTH = "w";
	private static final String HEIGHT = "h";
	private static final String FULL_SCREEN = "fs";
	private static final String REQ_ID = "reqid";
	private static final String SESSION_ID = "sid";
	private static final String OS_VERSION = "osv";
	private static final String VERSION = "version";
	private static final String SDK_VERSION = "nv";
	private static final String ANDROID_ID = "androidid";
	private static final String ANDROID_IMEI = "androidimei";
	private static final String LOCAL_PROVIDERS_LIST = "lp";

	private List<String> mLocalProviders;
	private boolean mIsFullScreen = false;
	/**
	 * These defaults apply until withSize is called; the banner size setters also fall back to
	 * them when a size is zero or negative.
	 */
	private int mAdWidth = LansaVia.DEFUALT_AD_WIDTH;
	private int mAdHeight = LansaVia.DEFUALT_AD_HEIGHT;

	private String mCustomKey;

	private static final String APPLICATION_ID_PROPERTY = "mi_id";

	private static final String DENSITY = "sc";
	
    public MiAdUrlGenerator(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * URL generation entry - builds ad fetch request URL
     * 
     * @return ad fetch request URL Note: no line breaks
     */
    @Override
    public String generateUrlString(String serverHostname) {
        // serverHostname is not used; the host and handler are always the SDK constants.
        initUrlString(LansaVia.HOST, LansaVia.AD_HANDLER);

		setFormat();
		setApiVersion(LansaVia.API_VERSION);

		try {
			// A missing key is only printed, so the URL is still built, just without a sourcekey
			// parameter.
			setMiKey(mContext); // mandatory
		} catch (MissingKeyException e) {
			e.printStackTrace();
		}

		setAge();
		setGender();
		setIsFullScreen();
		setBannerWidth();
		setBannerHeight();
		setReqId();
		setSessionId();
		setOsType();
		setOsVersion();
		setVersion();
		setSDKVersion();
		setLocalProvidersList();

		// The same identifier is sent twice, once through the base udid parameter and again as
		// androidid.
		String udid = getUdidFromContext(mContext);
		setUdid(udid);
		setAndroidId(udid);
		// getImeiFromContext returns null when the READ_PHONE_STATE permission is absent.
		String imei = getImeiFromContext(mContext);
		setImei(imei);
		
		String keywords = addKeyword(mKeywords, getFacebookKeyword(mContext,
				mFacebookSupportEnabled));
		setKeywords(keywords);
		setLocation(mLocation);
		setTimezone(getTimeZoneOffsetString());
		setOrientation(mContext.getResources().getConfiguration().orientation);
		setDensity();
		setMraidFlag(detectIsMraidSupported());

		String networkOperator = getNetworkOperator();
		setMccCode(networkOperator);
		setMncCode(networkOperator);
		setIsoCountryCode(mTelephonyManager.getNetworkCountryIso());
		setCarrierName(mTelephonyManager.getNetworkOperatorName());
		setNetworkType(getActiveNetworkType());

		setAppVersion(getAppVersionFromContext(mContext));

        return getFinalUrlString();
    }

    /**
     * Sets the MI ad format to "qs".
     */
	protected void setFormat() {
		addParam(FORMAT, LansaVia.FORMAT);
	}

	
    /**
     * NOTE: we are putting this into the "sourcekey"
     * 
     * @throws MissingKeyException
     */
    private void setMiKey(Context context) throws MissingKeyException {
    	String key = null;
		// A key set through withKey wins; withKey(null) leaves mCustomKey null, so the manifest
		// value is used instead.
		if (mCustomKey != null) { // custom setter
			key = mCustomKey;
		} else { // manifest metadata
			try {
				// Any exception here leaves key null, which the check below turns into
				// MissingKeyException.
				key = getMetadataApplicationId(context);
			} catch (Exception e) {
				// perform null check
			}
		}
		// null key?
		if (key == null) {
			throw new MissingKeyException();
		}
		addParam("sourcekey", key);
    }
    
	protected void setIsFullScreen() {
		// The flag is sent as 1 or 0.
		addParam(FULL_SCREEN, "" + ((mIsFullScreen == true) ? 1 : 0));
	}

	protected void setBannerWidth() {
		// For example, withSize(0, 50) sends the default width and h=50.
		int width = (mAdWidth > 0) ? mAdWidth : LansaVia.DEFUALT_AD_WIDTH;
		addParam(WIDTH, "" + width);
	}

	protected void setBannerHeight() {
		int height = (mAdHeight > 0) ? mAdHeight : LansaVia.DEFUALT_AD_HEIGHT;
		addParam(HEIGHT, "" + height);
	}

	protected void setReqId() {
		// A new random UUID is made on every call, so each generated URL has its own request id.
		String reqUuid = UUID.randomUUID().toString();
		addParam(REQ_ID, reqUuid);
	}

	protected void setSessionId() {
		addParam(SESSION_ID, LansaVia.sSessionId);
	}

	protected void setOsType() {
		addParam(OS, LansaVia.OS);
	}

	protected void setOsVersion() {
		addParam(OS_VERSION, Build.VERSION.RELEASE);
	}

	protected void setAge() {
		// Zero or negative ages are left out.
		if (LansaVia.sAge > 0) {
			addParam(AGE, "" + LansaVia.sAge);
		} /* else, don't add it, because invalid input */
	}

	protected void setGender() {
		// Only MALE and FEMALE add a parameter; any other value, or null, adds nothing.
		if (LansaVia.sGender != null) {
			LansaVia.MIGender gender = LansaVia.sGender;
			if (gender == LansaVia.MIGender.MALE) {
				addParam(GENDER, "m");
			} else if (gender == LansaVia.MIGender.FEMALE) {
				addParam(GENDER, "f");
			}
			/* else don't add in - UNKNOWN type */
		}
	}

	protected void setVersion() {
		addParam(VERSION, LansaVia.API_VERSION);
	}

	protected void setSDKVersion() {
		addParam(SDK_VERSION, LansaVia.SDK_VERSION);
	}

	protected void setAndroidId(String udid) {
		addParam(ANDROID_ID, udid);
	}

	protected void setImei(String imei) {
		addParam(ANDROID_IMEI, imei);
	}

	/**
	 * Adds the caller's local providers, else the supported ones, as a comma-separated list.
	 */
	protected void setLocalProvidersList() {

        // A list from the caller replaces the supported list; ["a","b","c"] becomes "a,b,c", and a
        // null entry is added as the text "null" by StringBuilder.
        List<String> localProvidersList = (mLocalProviders != null) ? mLocalProviders
                : Providers.getSupportedProvidersList();
		// A null or empty list adds no lp parameter at all.
		if (localProvidersList == null || localProvidersList.size() == 0)
			return; // null/empty, stop now

		final StringBuilder sb = new StringBuilder();
		final int n = localProvidersList.size();

		for (int i = 0; i < n; i++) {
			final String provider = localProvidersList.get(i);
			sb.append(provider);
			if (i < n - 1) {
				sb.append(",");
			}
		}
		addParam(LOCAL_PROVIDERS_LIST, sb.toString());
	}
	
	
	private void setDensity() {
		float density = mContext.getResources().getDisplayMetrics().density;
		// The density is sent as float text, for example "1.5".
		addParam(DENSITY, "" + density);
	}
	
	/**
	 * Builder-pattern methods
	 */
    
	public MiAdUrlGenerator withFullScreen(boolean isFullScreen) {
		// The builder methods only store values and return this for chaining; the values are read
		// when generateUrlString runs.
		mIsFullScreen = isFullScreen;
		return this;
	}
    public MiAdUrlGenerator withKey(String key) {
    	mCustomKey = key;
    	return this;
    }
	
	public MiAdUrlGenerator withSize(int width, int height) {
		mAdWidth = width;
		mAdHeight = height;
		return this;
	}
	
	public MiAdUrlGenerator withLocalProviders(List<String> localProviders) {
		mLocalProviders = localProviders;
		return this;
	}
	
	/**
	 * Util methods
	 */
	
	/**
	 * Reads the application id from the manifest metadata.
	 */
	public static String getMetadataApplicationId(Context context) {
		String id = null;
		try {			
			Context appContext = context.getApplicationContext();
			PackageManager pm = appContext.getPackageManager();
			// A missing package is only printed, and a missing metadata bundle or key also returns
			// null.
			ApplicationInfo ai = pm.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
		    if (ai.metaData != null) {
		    	id = ai.metaData.getString(APPLICATION_ID_PROPERTY);

		    }
		} catch (PackageManager.NameNotFoundException e) {
			  e.printStackTrace();
		}
		return id;
	}

    public String getImeiFromContext(Context context) {
    	String imei = null;

    	// The permission is checked before calling getDeviceId, so the id is read only when the
    	// app declares READ_PHONE_STATE.
    	if (Utility.DoesPermissionExist(context, Manifest.permission.READ_PHONE_STATE)) {			
    		TelephonyManager mngr = (TelephonyManager) context
    				.getSystemService(Context.TELEPHONY_SERVICE);
    		imei = mngr.getDeviceId();
    	}
    	return imei;
    }
}
