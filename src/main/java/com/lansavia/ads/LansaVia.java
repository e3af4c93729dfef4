/*
 * Keeps the ad SDK's process-wide state in static fields. init checks three things in a fixed
 * order: that the ads AdView class can be loaded, that the app's own package resolves the ads
 * activity, and that the key is non-null. After those checks it tries to start a LocationRetriever
 * and then marks the SDK as initiated. MiAdView and MiInterstitial call isInitiated and run init
 * themselves when it is false. The age and gender setters only store values in statics for other
 * code to read.
 */
package com.lansavia.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MiAdUrlGenerator;

import java.util.UUID;

public class LansaVia {
    private static boolean sIsInitiated = false;
    public static final String API_VERSION = "3.0";
    public static final String SDK_VERSION = "3.1";

    public static final int MALE = 1;
    public static final int FEMALE = 2;
    public static final int UNDEFINED = 0;
    public static final int DEFUALT_AD_WIDTH = 320;
    public static final int DEFUALT_AD_HEIGHT = 120;

    public static MIGender sGender;
    /**
     * Stays -1 until setAge is called.
     */
    public static int sAge = -1;
    /**
     * Generated once, when the class is first loaded, so every caller in the process shares the
     * same value.
     */
    public static String sSessionId = UUID.randomUUID().toString();
    public static LocationRetriever retriver;

    /**
     * Reads the key through MiAdUrlGenerator.getMetadataApplicationId; if that returns null, the
     * overload below throws MissingKeyException.
     */
    public static void init(Context context){
        String key = MiAdUrlGenerator.getMetadataApplicationId(context);
        LansaVia.init(context, key);
    }

    public static void init(Context context, String key){
        // Every failed check throws an Error, not an Exception, so a caller's catch (Exception)
        // block will not intercept it.
        if(!LansaVia.hasAdMob()){
            throw new Error(MISSING_JAR_ERROR);
        }

        //Check in the manifest if the activity is declared
        Intent intent = new Intent();
        // The explicit class name within the app's own package resolves only when the host
        // manifest declares that activity.
        intent.setClassName(context.getPackageName(), "com.google.android.gms.ads.AdActivity");
        ResolveInfo ri = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (ri == null){
            throw new Error(MISSING_ACTIVITY_ERROR);
        }else{
            Log.d("AdSdkDev", "activity found");
        }

        if(key == null){
            throw new MissingKeyException();
        }

        // If the retriever cannot be built, the exception is printed and init still succeeds.
        // retriver then keeps its previous value, which is null on a first call, so readers must
        // null-check it.
        try {
            retriver = new LocationRetriever(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reached only when none of the checks above threw.
        sIsInitiated = true;
    }
    public static boolean isInitiated() {
        return sIsInitiated;
    }

    public enum MIGender{
        MALE, FEMALE
    }

    public static void setAge(int age){
        sAge = age;
    }

    public static void setGender(MIGender gender){
        sGender = gender;
    }

    public static boolean hasAdMob(){
        boolean retVal = false;
        try {
            // Referencing the class literal forces AdView to load; when the library is absent this
            // raises NoClassDefFoundError, which the catch turns into false.
            AdView.class.hashCode();
            retVal = true;
        } catch (Exception | NoClassDefFoundError e)
        {
            System.out.println("no google play services");
            retVal = false;
        }
        return retVal;
    }

    private static final String MISSING_ACTIVITY_ERROR = "AdMob AdView acitivity definition is missing in the Manifest file";
    private static final String MISSING_JAR_ERROR = "Google play services libs is missing in your project";
	public static final String HTTP = "http://";
    public static final String HOST_FOR_TESTING = "ad.test.lansavia.com:2025";
	public static final String HOST = "ad.lansavia.com";
	public static final String AD_HANDLER = "/pub_ad";
	public static final String OS = "android";
	public static final String FORMAT = "qs";

    private static final String EVENTS_URL = "es.lansavia.com/";
    private static final String APP_OPEN_URL_FORMAT = "%sopen?udid=%s&appId=%s&av=%s&sourcekey=%s";

}
