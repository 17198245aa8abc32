/*
 * Produces one UUID for the device and stores it in the device_id.xml preferences, so later runs
 * return the same value. The first constructor call either loads a stored id and its type or calls
 * generateUUID. generateUUID tries the Android ID, then the telephony device id, then the Wi-Fi
 * MAC address, and turns the first value that passes its filter into a name-based UUID. If none
 * passes, it falls back to a random UUID. uuid and uuidType are static, so all instances share
 * them, and the getters return whatever the first construction set.
 */
package com.dradavex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUuidFactory 
{
	/**
	 * All three switches are true, so every source is tried in order.
	 */
	protected static final boolean ANDROID_ID_ENABLED 		= true;
	protected static final boolean DEVICE_ID_ENABLED 		= true;
	protected static final boolean MAC_ADDRESS_ENABLED		= true;
	
	protected static final String APP_TAG 					= "BBBID";
	
	protected static final String PREFS_FILE 	 			= "device_id.xml";
	protected static final String PREFS_DEVICE_ID 			= "device_id";
	protected static final String PREFS_DEVICE_ID_TYPE		= "device_id_type";
	
	protected static final String TYPE_ANDROID_ID 			= "android";
	protected static final String TYPE_DEVICE_ID 			= "device";
	protected static final String TYPE_MAC_ID 				= "mac";
	protected static final String TYPE_RANDOM_ID			= "random";
	protected static final String TYPE_UNKNOWN_ID			= "unknown";
	
	/**
	 * Null until the first construction; set under a lock on the class.
	 */
	protected static UUID uuid;
	/**
	 * Stays "unknown" when an id is loaded without a stored type.
	 */
	protected static String uuidType = TYPE_UNKNOWN_ID;

	public DeviceUuidFactory(Context context)
	{
		if( uuid == null ) 
		{
			synchronized( DeviceUuidFactory.class ) 
			{
				// Checked again inside the lock, so threads constructing at the same moment do not
				// each generate and persist an id.
				if(uuid == null)
				{
					final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
					final String id = prefs.getString(PREFS_DEVICE_ID, null);
					final String idType = prefs.getString(PREFS_DEVICE_ID_TYPE, null);

					if (id != null) 
					{
						uuid = UUID.fromString(id);
						if(idType != null)
						{
							uuidType = idType;
						}
					} 
					else 
					{
						// Generate the uuid
						generateUUID(context);
						
						// Persist the value
						prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
						prefs.edit().putString(PREFS_DEVICE_ID_TYPE, uuidType).commit();
					}
				}
			}
		}
	}

	/**
	 * Each later source is tried only while buf is still null, which gives the priority Android
	 * ID, then device id, then MAC; uuidType records which source won.
	 */
	protected void generateUUID(Context context)
	{
		String buf = null;
		
		if(ANDROID_ID_ENABLED == true)
		{
		    buf = getValidAndroidId(context);
		    if(buf != null)
		    {
		    	uuidType = TYPE_ANDROID_ID;
		    }
		}
		
		if( ( buf == null ) &&
			( DEVICE_ID_ENABLED == true ) )
		{
			buf = getValidDeviceId(context);
			if(buf != null)
			{
		    	uuidType = TYPE_DEVICE_ID;
			}
		}
		
		if( ( buf == null ) &&
			( MAC_ADDRESS_ENABLED == true ) )
		{
			buf = getValidMacAddress(context);
			if(buf != null)
			{
		    	uuidType = TYPE_MAC_ID;
			}
		}
		
		if(buf == null)
		{
			// If all else fails, create a random id
			uuidType = TYPE_RANDOM_ID;
			uuid = UUID.randomUUID();
		}
		else
		{
			try 
			{
	            // nameUUIDFromBytes derives a version 3 UUID from the bytes, so the same source
	            // string always yields the same UUID, even after the stored preference is lost.
	            uuid = UUID.nameUUIDFromBytes(buf.getBytes("utf8"));
	        } 
			catch (UnsupportedEncodingException e) 
	        {
	            // UTF-8 is always supported on the platform, so this only turns the checked
	            // exception into an unchecked one.
	            throw new RuntimeException(e);
	        }
		}
	}

	/**
	 * Returns the UUID for the current android device.
	 * 
	 * @return a UUID that may be used to identify the device.
	 */
	public UUID getDeviceUuid() 
	{
		return uuid;
	}
	
	public String getDeviceUuidType()
	{
		return uuidType;
	}
	
	public static String getAndroidId(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public static String getDeviceId(Context context)
	{
		String deviceId = null;
		try
		{
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		    // A SecurityException, thrown when the phone-state permission is missing, leaves
		    // deviceId null.
		    deviceId = tm.getDeviceId();
		}
		catch(SecurityException e)
	    {	
	    }
		return deviceId;
	}
	
	public static String getMacAddress(Context context)
	{
		String macAddress = null;
		try
		{
			WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		    // Only a SecurityException is caught, and it leaves macAddress null.
		    macAddress = wm.getConnectionInfo().getMacAddress();
		}
		catch(SecurityException e)
	    {	
	    }
		return macAddress;
	}
	
	public static String getValidAndroidId(Context context)
	{
		// Besides null and the two listed values, any id shorter than 15 characters is rejected;
		// for example, a 14-character id returns null, so generateUUID moves on to the device id.
		String buf = getAndroidId(context);
	    // Reject known bogus ids
		if( ( buf == null ) ||
			( buf.equalsIgnoreCase("9774d56d682e549c") ) ||
			( buf.equalsIgnoreCase("fcfeb9556af27069") ) ||
			( buf.length() < 15 ) )
		{
			buf = null;
		}
		return buf;
	}
	
	public static String getValidDeviceId(Context context)
	{
		// Rejects the same two values as the Android ID check, but any non-empty length is
		// accepted.
		String buf = getDeviceId(context);
		// Reject known bogus ids
		if( ( buf == null ) ||
			( buf.equalsIgnoreCase("9774d56d682e549c") ) ||
			( buf.equalsIgnoreCase("fcfeb9556af27069") ) ||
			( buf.length() < 1 ) )
		{
			buf = null;
		}
		return buf;
	}
	
	public static String getValidMacAddress(Context context)
	{
		String buf = getMacAddress(context);
	    // Accepts only 17-character strings other than all zeros, which is the length of six
	    // colon-separated hex pairs such as 01:23:45:67:89:ab.
	    if( ( buf == null ) ||
	    	( buf.equals("00:00:00:00:00:00") ) ||
	    	( buf.length() != 17 ) )
	    {
	    	buf = null;
	    }
		return buf;
	}
}
