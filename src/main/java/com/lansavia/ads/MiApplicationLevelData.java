/*
 * A single shared store for the application context, app info, location manager, session id and
 * server and timeout settings, all kept in static fields. getInstance lazily creates one instance,
 * and its constructor generates the session id. The numeric settings, app key, source sub-id and
 * SDK version share one ReadWriteLock: getters take the read lock and setters take the write lock.
 * SetApplicationContextAndInfo must run before anything that relies on GetApplicationContext, and
 * it also refreshes the stored version from the package's versionName.
 */
package com.lansavia.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;

import java.util.Hashtable;
import java.util.UUID;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MiApplicationLevelData {

// ------------------------------ FIELDS ------------------------------

    private static ApplicationInfo _AppInfo = null;
    private Handler _ConfigurationLoaderHandler = null;

    private static LocationManager _LocationManager = null;
    private static Context _ApplicationContext = null;
    private static Hashtable<String, String> _AppParamsHT = null;

    private static String _SessionID = null;
    private static String _AppKey = null;
    private static String _SourceSubId = null;
    private static String _MiSdkVersion = null;

    private static boolean _IsTestMode = false;

    /**
     * Every setting below stays 0 until its setter is called; each unit is the one in the field's
     * name.
     */
    private static long _ServerDownRecoveryTimeoutInSec = 0;
    private static long _MaxRetriesBeforeServerStatusDown = 0;
    private static long _AsmTimeoutInMilliSec = 0;
    private static long _AsmConnectionTimeOutInMilliSec = 0;
    private static long _AsmSocketTimeOutInMilliSec = 0;
    private static long _AppCacheExpirationTimeInMin = 0;
    private static long _AdViewRefreshIntervalInSec = 0;

    /**
     * This one lock guards every locked field, so a single writer blocks all readers of every
     * setting.
     */
    private static ReadWriteLock _Lock = new ReentrantReadWriteLock();

// -------------------------- STATIC METHODS --------------------------

    public static MiApplicationLevelData getInstance() {
        // Double-checked locking: the unsynchronized first check is safe only because _instance is
        // declared volatile further down.
        if (_instance == null) {
            synchronized (MiApplicationLevelData.class) {
                if (_instance == null)
                    _instance = new MiApplicationLevelData();
            }
        }

        return _instance;
    }

// -------------------------- OTHER METHODS --------------------------

    public void SetApplicationContextAndInfo(Context applicationContext)
    {
        // The context, app info and location manager are each filled only while null. Later calls
        // with another context do not replace them, but UpdateSdkVersion runs on every call.
        if (_ApplicationContext == null)
        {
            _ApplicationContext = applicationContext.getApplicationContext();
        }
        if (_AppInfo == null)
        {
            try
            {
                // GET_META_DATA makes the returned info carry the manifest metadata bundle. A
                // failure leaves _AppInfo null, so the next call tries again.
                _AppInfo = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA );


            }
            catch (Exception e)
            {
            }
        }
        if (_LocationManager == null)
        {
            _LocationManager = (LocationManager) applicationContext.getSystemService(Context.LOCATION_SERVICE);
        }
        UpdateSdkVersion();
    }

    private void UpdateSdkVersion(){
        String res = "";

        try
        {
            // Reads the versionName of the context's package. A null context or a failed lookup
            // throws, the catch stores "", and the finally block stores whichever result was
            // reached.
            res = GetApplicationContext().getPackageManager().getPackageInfo(GetApplicationContext().getPackageName(), 0).versionName;
        }
        catch (Exception e)
        {
            res = "";
        }
        finally
        {
            SetSdkVersion(res);
        }
    }

// --------------------- GETTER / SETTER METHODS ---------------------

    public Context GetApplicationContext() {
        return _ApplicationContext;
    }

    public ApplicationInfo GetAppInfo() {
        return _AppInfo;
    }

    public boolean IsMiTestMode() {
        return _IsTestMode;
    }

    public static long GetServerDownRecoveryTimeoutInSec() {
        _Lock.readLock().lock();

        try {
            return _ServerDownRecoveryTimeoutInSec;
        }
        finally {
            _Lock.readLock().unlock();
        }
    }

    public static long GetServerDownRecoveryTimeoutInMilliSec() {
        // For example, 30 seconds becomes 30000 milliseconds.
        return (GetServerDownRecoveryTimeoutInSec() * 1000);
    }

    public static long GetMaxRetriesBeforeServerStatusDown() {
        _Lock.readLock().lock();

        try {
            return _MaxRetriesBeforeServerStatusDown;
        }
        finally {
            _Lock.readLock().unlock();
        }
    }

    public static long GetAsmTimeoutInMilliSec() {
        _Lock.readLock().lock();

        try {
            return _AsmTimeoutInMilliSec;
        }
        finally {
            _Lock.readLock().unlock();
        }
    }

    public long GetAsmConnectionTimeOutInMilliSec() {
        _Lock.readLock().lock();

        try {
            return _AsmConnectionTimeOutInMilliSec;
        }
        finally {
            _Lock.readLock().unlock();
        }
    }

    public long GetAsmSocketTimeOutInMilliSec() {
        _Lock.readLock().lock();

        try {
            return _AsmSocketTimeOutInMilliSec;
        }
        finally {
            _Lock.readLock().unlock();
        }
    }

    public static long GetAppCacheExpirationTimeInMin() {
        _Lock.readLock().lock();

        try {
            return _AppCacheExpirationTimeInMin;
        }
        finally {
            _Lock.readLock().unlock();
        }
    }

    public static long GetAdViewRefreshIntervalInSec() {
        _Lock.readLock().lock();

        try {
            return _AdViewRefreshIntervalInSec;
        }
        finally {
            _Lock.readLock().unlock();
        }
    }

    public static long GetAppCacheExpirationTimeInMilliSec() {
        // For example, 5 minutes becomes 5*60*1000 = 300000 milliseconds; the arithmetic is done
        // in long because the getter returns long.
        return (GetAppCacheExpirationTimeInMin()*60*1000);
    }

    public String GetSessionID() {
        return _SessionID;
    }

    public static String GetAppKey() {
        _Lock.readLock().lock();

        try {
            return _AppKey;
        }
        finally {
            _Lock.readLock().unlock();
        }
    }

    public static String GetSourceSubId() {
        _Lock.readLock().lock();

        try {
            return _SourceSubId;
        }
        finally {
            _Lock.readLock().unlock();
        }
    }

    public static String GetSdkVersion() {
        _Lock.readLock().lock();

        try {
            return _MiSdkVersion;
        }
        finally {
            _Lock.readLock().unlock();
        }
    }

    public LocationManager GetLocationManager() {
        return _LocationManager;
    }

    public Hashtable<String, String> GetAppParamsHashtable() {
        // Returns the live table itself, so changes made by a caller are visible to every other
        // reader.
        return _AppParamsHT;
    }

    public static void SetServerDownRecoveryTimeoutInSec(long val) {
        _Lock.writeLock().lock();
        _ServerDownRecoveryTimeoutInSec = val;
        _Lock.writeLock().unlock();
    }

    public static void SetMaxRertriesBeforeServerStatusDown(long val) {
        _Lock.writeLock().lock();
        _MaxRetriesBeforeServerStatusDown = val;
        _Lock.writeLock().unlock();
    }

    public static void SetAsmTimeoutInMilliSec(long val) {
        _Lock.writeLock().lock();
        _AsmTimeoutInMilliSec = val;
        _Lock.writeLock().unlock();
    }

    public static void SetAsmConnectionTimeOutInMilliSec(long val) {
        _Lock.writeLock().lock();
        _AsmConnectionTimeOutInMilliSec = val;
        _Lock.writeLock().unlock();
    }

    public static void SetAsmSocketTimeOutInMilliSec(long val) {
        _Lock.writeLock().lock();
        _AsmSocketTimeOutInMilliSec = val;
        _Lock.writeLock().unlock();
    }

    public static void SetAppCacheExpirationTimeInMin(long val) {
        _Lock.writeLock().lock();
        _AppCacheExpirationTimeInMin = val;
        _Lock.writeLock().unlock();
    }

    public static void SetAdViewRefreshIntervalInSec(long val) {
        _Lock.writeLock().lock();
        _AdViewRefreshIntervalInSec = val;
        _Lock.writeLock().unlock();
    }

    public static void SetSdkVersion(String val) {
        _Lock.writeLock().lock();
        _MiSdkVersion = val;
        _Lock.writeLock().unlock();
    }

    /**
     * The table is created on first use. Removing the key and then putting it again amounts to
     * replacing its value. Hashtable throws NullPointerException on a null key or value.
     */
    public static void AddAppParam(String key, String value) {
        if (_AppParamsHT == null)
            _AppParamsHT = new Hashtable<String, String>();

        if (_AppParamsHT.containsKey(key))
            _AppParamsHT.remove(key);

        _AppParamsHT.put(key, value);
    }

    /**
     * Each value is stored only while its slot is still null, so only the first non-null value
     * sticks. Passing null leaves the slot open for a later call.
     */
    public static void SetExtreData(String appKey,String id){
        if (_AppKey == null) {
            _Lock.writeLock().lock();
            _AppKey = appKey ;
            _Lock.writeLock().unlock();
        }

        if (_SourceSubId == null)
        {
            _Lock.writeLock().lock();
            _SourceSubId = id;
            _Lock.writeLock().unlock();
        }
    }

     private static volatile MiApplicationLevelData _instance = null;

// --------------------------- CONSTRUCTORS ---------------------------

    private MiApplicationLevelData()
    {
        // UUID.toString has 36 characters including 4 hyphens, so stripping them leaves 32 hex
        // characters. This runs once, when getInstance creates the instance.
        _SessionID = UUID.randomUUID().toString().replaceAll("-", "");
    }
}
