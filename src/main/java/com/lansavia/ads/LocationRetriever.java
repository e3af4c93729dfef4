/*
 * Tracks the latest GPS and network positions and a source code for them. If the fine-location
 * check passes, the constructor registers this object for GPS updates, plus network updates when
 * the network-state check also passes. It then seeds its fields from the last known fixes.
 * onLocationChanged overwrites the coordinate pair that matches the fix's provider. The getters
 * prefer GPS coordinates over network ones, and getAsLocation packs the chosen pair into a
 * Location.
 */
package com.lansavia.ads;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

public class LocationRetriever implements LocationListener {

    /**
     * A value of 0 stands for "no fix yet", so the getters treat a coordinate of exactly 0 as
     * missing.
     */
    private double _GPSLatitude = 0;
    private double _GPSLongitude = 0;
    private double _NetworkLatitude = 0;
    private double _NetworkLongitude = 0;
    /**
     * Holds a MiConstants.LocationSourceType code; it starts at None (4).
     */
    private int _LocationSource = MiConstants.LocationSourceType.None.getCode();
    private Context _AppContext = null;

    protected LocationManager locationManager;

    public float getAccuracy() {
        return _Accuracy;
    }

    private float _Accuracy;

    public LocationRetriever(Context ctx){
        this._AppContext=ctx.getApplicationContext();

        locationManager = (LocationManager) this._AppContext.getSystemService(Context.LOCATION_SERVICE);
        //handle gps
        if (Utility.DoesPermissionExist(this._AppContext, Manifest.permission.ACCESS_FINE_LOCATION) )
        {
            // Sets minTime to 0 and minDistance to 500 meters. Registering a listener needs a
            // thread with a Looper, and any exception thrown here is caught by LansaVia.init.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 500, this);

            // Network updates are requested only inside the fine-location branch, so both checks
            // must pass.
            if (Utility.DoesPermissionExist(  this._AppContext,MiConstants.Manifest_User_Permission_ACCESS_NETWORK_STATE))
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 500, this);
        }
        // Seeds the fields from the last known GPS and network fixes so a caller has a position
        // before the first update arrives.
        UpdateCurrentLocationDataByGPS();
        UpdateCurrentLocationDataByNetwork();
    }
    private void UpdateCurrentLocationDataByGPS(){
        try
        {
            // Any exception, such as a missing permission, is swallowed and leaves the fields as
            // they were.
            if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER ))
            {
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null)
                {
                    _GPSLatitude = location.getLatitude();
                    _GPSLongitude = location.getLongitude();
                    _Accuracy = location.getAccuracy();
                    _LocationSource = MiConstants.LocationSourceType.GPS.getCode();
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    private void UpdateCurrentLocationDataByNetwork(){
        // Like the GPS seeding; a source already set to GPS stays GPS.
        try
        {
            if (locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER ))
            {
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null)
                {
                    _NetworkLatitude = location.getLatitude();
                    _NetworkLongitude = location.getLongitude();
                    // A source already set to GPS by the earlier seeding stays GPS. In that case
                    // accuracy also keeps the GPS value.
                    if (_LocationSource != MiConstants.LocationSourceType.GPS.getCode())
                    {
                        UpdateNetworkLocationSource();
                        _Accuracy = location.getAccuracy();
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Sets the source from the connectivity state. getNetworkInfo returns null for a network type
     * that the device lacks, which then counts as not connected.
     */
    private void UpdateNetworkLocationSource(){
        ConnectivityManager conMan = (ConnectivityManager) _AppContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
        NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();

        // Mobile is checked before wifi, so a device with both connected reports Cellular. A
        // mobile state of UNKNOWN counts as Cellular, but a wifi state of UNKNOWN does not count
        // as Wifi. When neither branch matches, the source is left unchanged.
        if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING || mobile == NetworkInfo.State.UNKNOWN) {
            _LocationSource = MiConstants.LocationSourceType.Cellular.getCode();
        } else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
            _LocationSource = MiConstants.LocationSourceType.Wifi.getCode();
        }
    }
    /**
     * Each coordinate is chosen on its own. For example, GPS 0 with network 52.1 returns "52.1",
     * and both at 0 return "".
     */
    public String GetLatitude(){
        String res = "";
        if (_GPSLatitude != 0){
            res = String.valueOf(_GPSLatitude);
        } else if (_NetworkLatitude != 0) {
            res = String.valueOf(_NetworkLatitude);
        }
        return res;
    }

    public String GetLongitude()
    {
        String res = "";

        if (_GPSLongitude != 0)
        {
            res = String.valueOf(_GPSLongitude);
        }
        else if (_NetworkLongitude != 0)
        {
            res = String.valueOf(_NetworkLongitude);
        }

        return res;
    }

    public int GetLocationSource()
    {
        return _LocationSource;
    }


    @Override
    public void onLocationChanged(Location location) {
        try {
            Log.w("lansaVia","onLocationChanged is called");
            // Any provider other than GPS updates the network pair and recomputes the source from
            // connectivity.
            if (location.getProvider().equals(LocationManager.GPS_PROVIDER))
            {
                _GPSLatitude = location.getLatitude();
                _GPSLongitude = location.getLongitude();
                _LocationSource = MiConstants.LocationSourceType.GPS.getCode();
            }
            else
            {

                _NetworkLatitude = location.getLatitude();
                _NetworkLongitude = location.getLongitude();
                UpdateNetworkLocationSource();
            }
            // Unlike the seeding methods, a live fix from either provider replaces the accuracy.
            _Accuracy = location.getAccuracy();
        }
        catch (Exception e){

        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Returns (0, 0) with an empty provider name and no accuracy set unless both getters return
     * non-empty strings. The strings are parsed back with Double.valueOf.
     */
    public Location getAsLocation(){
        Location location = new Location("");
        location.setLatitude(0);
        location.setLongitude(0);

        if (!GetLatitude().equals("") && !GetLongitude().equals("")) {
            location.setAccuracy(getAccuracy());
            location.setLatitude(Double.valueOf(GetLatitude()));
            location.setLongitude(Double.valueOf(GetLongitude()));
        }
        return location;
    }
}
