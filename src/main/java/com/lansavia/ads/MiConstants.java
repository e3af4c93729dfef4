/*
 * Constants shared by the SDK: the numeric location-source codes that LocationRetriever stores and
 * returns, string labels for sources and network types, permission names, and one fixed settings
 * string.
 */
package com.lansavia.ads;

public class MiConstants {
	
	/**
	 * The codes 1 to 4 are the values that LocationRetriever.GetLocationSource returns; None is
	 * the value it starts with.
	 */
	public enum LocationSourceType
	{
		GPS ( 1 ),
		Cellular ( 2 ),
		Wifi ( 3 ),
		None( 4 );

	    private int code;         

	    private LocationSourceType(int intCode) {
	        this.code = intCode;
	    }      

	    public int getCode() {
	        return code;
	    }
	}

	public static final String LocationSource_GPS = "GPS";
	public static final String LocationSource_Cellular = "Cellular";
	public static final String LocationSource_Wifi = "Wifi";
	public static final String LocationSource_Other = "Other";
	
	public static final String NetworkType_WIFI = "Wifi";
	public static final String NetworkType_Cellular = "Mobile";
	
	public static final String Manifest_User_Permission_INTERNET = "android.permission.INTERNET";
	public static final String Manifest_User_Permission_ACCESS_NETWORK_STATE = "android.permission.ACCESS_NETWORK_STATE";
	
	public static final String EmptyString = "";
    public static final String SetAdMob = "LocalProvider=\"adMob\"";
}
