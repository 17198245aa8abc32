/*
 * Gathers device and app identifiers as URL-encoded UTF-8 strings through BBBAds.getContext(). On
 * a null value or any exception, each getter returns a fixed fallback instead of throwing, so its
 * result can go straight into a query string.
 */
package com.dradavex.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.URLEncoder;

public class BBBDeviceDataGrabber {
	public static String getIMEI() {
		TelephonyManager teleManager = (TelephonyManager) BBBAds.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId may return null, for example without telephony, or throw without the
		// phone-state permission; both cases become "unknown".
		String retStr;
		try{
			retStr = teleManager.getDeviceId();
			if(retStr != null) 
				retStr = URLEncoder.encode(retStr, "UTF-8");
			else
				retStr = "unknown";
		}
		catch(Exception ex){
			retStr = "unknown";
		};	
		return retStr;
	}

	/**
	 * ANDROID_ID can come back null; that case and any encoding failure both give "unknown".
	 */
	public static String getAndroidID() {
		String retStr = Settings.Secure.getString(BBBAds.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		try{
			if(retStr != null) 
				retStr = URLEncoder.encode(retStr, "UTF-8");
			else
				retStr = "unknown";
		}
		catch(Exception ex){
			retStr = "unknown";
		};	
		return retStr;
	}
	
	public static String getAndroidAdvertisingID() {
		// This preset value is returned when the lookup throws or yields no info. The exception is
		// only logged.
		String retStr = "00000000-0000-0000-0000-000000000000";
		try
		{
			AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(BBBAds.getContext());
			if(info != null){
				retStr = URLEncoder.encode(info.getId(), "UTF-8");
			}
		}
		catch(Exception e)
		{
			Log.d("BBBNewsFlash", "Cannot get android advertising ID for this reason: " + e.toString());
		}
		return retStr;
	}
	
	public static String getGameVersion(){
		String retStr = "unknown";
		try{
			// If versionName is null, URLEncoder.encode throws, and the catch turns that into
			// "unknown".
			PackageInfo p = BBBAds.getContext().getPackageManager().getPackageInfo(BBBAds.getContext().getPackageName(), 0);
			retStr = p.versionName;
			retStr = URLEncoder.encode(retStr, "UTF-8");
		}
		catch(Exception ex){
			retStr = "unknown";
		};
		return retStr;
	}
	
	public static String getOSVersion(){
		String retStr = "unknown";
		try{
			retStr = Build.VERSION.RELEASE;
			retStr = URLEncoder.encode(retStr, "UTF-8");
		}
		catch(Exception ex){
			retStr = "unknown";
		};
		return retStr;
	}
	
	public static String getDevice(){
		String retStr = "unknown";
		try{
			// Encoding turns characters unsafe in URLs into escapes, and spaces into '+'; for
			// example, "ab c" becomes "ab+c".
			retStr = Build.DEVICE;
			retStr = URLEncoder.encode(retStr, "UTF-8");
		}
		catch(Exception ex){
			retStr = "unknown";
		};
		return retStr;
	}
	
	public static String getModel(){
		String retStr = "unknown";
		try{
			retStr = Build.MODEL;
			retStr = URLEncoder.encode(retStr, "UTF-8");
		}
		catch(Exception ex){
			retStr = "unknown";
		};
		return retStr;
	}
	
	public static String getUserLocation(){
		String retStr = "not_yet_implemented";
		return retStr;
	}
}
