/*
 * Loads and saves per-controller mappings from button or axis names to integer codes, stored as
 * one name:value line each. getProfile normalises a device name and tries, in order, a user file
 * in the app's files directory, a raw resource of that name and a shared default raw resource,
 * returning an empty Profile if none yields entries. Profile wraps the map for lookups and can
 * write it back to the files directory, which getProfile checks first. setContext must run before
 * getProfile or save, since both read the static context.
 */
package com.dradavex.hydra.controllers;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class HydraControllerProfiles
{
	private static final String TAG = "HydraControllerProfiles";

	private static Context mContext;
	
	public static void setContext(Context context)
	{
		mContext = context;
	}
	
	/**
	 * Each line splits at ':' into a name and an integer, so 'AXIS_Z:5' maps AXIS_Z to 5, and a
	 * repeated name keeps its last value. Only IOException is caught, so a line without ':' or
	 * with a non-integer value ends the load with an unchecked exception. The caller closes the
	 * stream.
	 */
	public static HashMap<String, Integer> loadProfile(InputStream is)
	{
		HashMap<String, Integer> hash = new HashMap<String, Integer>();
		
        try
        {
        	final InputStreamReader reader = new InputStreamReader(is, "UTF-8");
	        BufferedReader bufferedReader = new BufferedReader(reader);
	        
	        for (String in = bufferedReader.readLine(); in != null; in = bufferedReader.readLine())
	        {
	            final String[] split = in.split(":");
	            hash.put(split[0], Integer.parseInt(split[1]));
	        }
        } catch (IOException e) {
			Log.i(TAG, "Failed reading in hash");
			e.printStackTrace();
		}
        return hash;
	}
	
	public static Profile getProfile(String deviceHash)
	{
		// For example, 'Moga Pro HID' becomes 'moga_pro_hid': spaces become underscores, then
		// every character other than a lower-case letter, digit or underscore is removed.
		String deviceName = deviceHash.toLowerCase().replaceAll(" ", "_").replaceAll("[^a-z0-9_]", "");
		final Profile profile = new Profile(deviceName);
		HashMap<String, Integer> hash = new HashMap<String, Integer>();
        
		// Check the users files section for a profile
		try {
			// A missing user file throws FileNotFoundException, an IOException, and the lookup
			// moves on; an empty file also falls through.
			File path = new File(mContext.getFilesDir(), deviceName + ".BBBControllerProfile");
			InputStream is = new FileInputStream(path);
			hash = loadProfile(is);
			is.close();
			if (!hash.isEmpty())
			{
				Log.i(TAG, "Found User Profile: " + deviceName);
				profile.setProfileHash(hash);
				return profile;
			}
		} catch (IOException e) {
			Log.i(TAG, "No User Profile: " + deviceName);
		}
		
		// Check the pre-defined section for a profile
		try
		{
	        // getIdentifier returns 0 when no raw resource has this name, and openRawResource then
	        // throws Resources.NotFoundException.
	        int resourceId = mContext.getResources().getIdentifier(deviceName, "raw", mContext.getPackageName());
	        InputStream is = mContext.getResources().openRawResource(resourceId);
	        hash = loadProfile(is);
	        is.close();
	        if (!hash.isEmpty())
	        {
	        	Log.i(TAG, "Found Pre-Defined Profile: " + deviceName);
	            profile.setProfileHash(hash);
	        	return profile;
	        }
		}  catch (Resources.NotFoundException e) {
			Log.i(TAG, "No Pre-Defined Profile: " + deviceName);
		} catch (IOException e) {
			Log.i(TAG, "No Pre-Defined Profile: " + deviceName);
		} 
		
		// Check the pre-defined section for a DEFAULT profile
		// Please note, this should be only used as a last resort and the controller profile should be added instead!
		try
		{
	        int resourceId = mContext.getResources().getIdentifier("one_profile_to_rule_them_all", "raw", mContext.getPackageName());
	        InputStream is = mContext.getResources().openRawResource(resourceId);
	        hash = loadProfile(is);
	        is.close();
	        if (!hash.isEmpty())
	        {
	        	Log.i(TAG, "Found Pre-Defined Profile: one_profile_to_rule_them_all");
	            profile.setProfileHash(hash);
	 
	        }
		}  catch (Resources.NotFoundException e) {
			Log.i(TAG, "No Pre-Defined Profile: one_profile_to_rule_them_all");
		} catch (IOException e) {
			Log.i(TAG, "No Pre-Defined Profile: one_profile_to_rule_them_all");
		}
			
        // The Profile keeps the device name even when the default mapping filled it, so save
        // writes it under the device's own file name.
        return profile;
	}
	
	public static class Profile
	{
		private HashMap<String, Integer> profile;
		public final String name;

		
		public Profile(String deviceName)
		{
			name = deviceName;
			profile = new HashMap<String, Integer>();
		}
		
		public void setProfileHash(HashMap<String, Integer> pro)
		{
			profile = pro;
		}
		
		public boolean isEmpty()
		{
			return profile.isEmpty();
		}
		
		/**
		 * Returns -1 for a name not in the map; getBBBKeyCode turns that into 0, and the axis
		 * switch in onJoystickMotion skips it.
		 */
		public int convertValue(String button)
		{
			if (profile != null && profile.containsKey(button))
			{
				return profile.get(button);
			}
			else
			{
				return -1;
			}
		}
		
		
		/**
		 * Writes the map in the same name:value format loadProfile reads, so later getProfile
		 * calls for this name find it first.
		 */
		public void save()
		{
			try {
				final StringBuilder builder = new StringBuilder();
				for (Map.Entry<String, Integer> entries : profile.entrySet())
				{
					builder.append(entries.getKey()).append(":").append(Integer.toString(entries.getValue())).append("\n");
				}
				
				File path = new File(mContext.getFilesDir(), name + ".BBBControllerProfile");
				
				if (!path.exists()) {
					path.createNewFile();
				}
				
				// With append set to false, any earlier content of the file is replaced.
				FileOutputStream os = new FileOutputStream(path, false);
				os.write(builder.toString().getBytes());
				os.flush();
				os.close();
			} catch (IOException e) {
				Log.i(TAG, "Failed to Save Profile: " + name);
				e.printStackTrace();
			}
		}
	}

}
