package com.dradavex.hydra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.dradavex.hydra.sound.SoundMan;
import com.dradavex.util.DeviceUuidFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.PelriRel.PelriRel_manager;

/**
 * HydraGame class to handle native HydraGame C++ class.
 */
public class HydraGame implements SoundMan.EventListener {
	
	protected final Context mContext;
	protected final Activity mActivity;
	protected final GLSurfaceView mSurface;
	protected final String APP_TAG;
	protected final SoundMan mSoundMan;
	
	public HydraGame(HydraConfig config) {
		mContext = config.context;
		mActivity = config.activity;
		mSurface = config.surface;
		APP_TAG = config.APP_TAG;
		mSoundMan = new SoundMan(config.context, config.audioMaxSounds, config.audioCachedSounds, config.audioSampleRate, config.audioStereo);
		mSoundMan.setEventListener(this);
		mSoundMan.setExternalAssetFile(config.audioAssetLocation);

		PelriRel_manager.sync(getContext());

		// Assigned last, after SoundMan and OpenUDID setup. GetInstance returns null before the
		// first construction, and the most recently constructed instance after that.
		mInstance = this;
	}
	
	public static HydraGame GetInstance() {
		return mInstance;
	}
	
	public Context getContext() {
		return mContext;
	}
	
	public Activity getActivity() {
		// Falls back to the Context when no Activity was configured. That cast throws
		// ClassCastException if the Context is not an Activity.
		return (Activity) (mActivity != null ? mActivity : mContext);
	}
	
	/**
	 * All calls into native code go through here so they run on the GL renderer thread. When no
	 * surface is configured, the Runnable is logged and discarded, not run.
	 */
	public void queueEvent(Runnable r) {
		if (mSurface != null) {
			mSurface.queueEvent(r);
		} else {
			Log.w(APP_TAG, "No surface set, Runnable will be dropped");
		}
	}
	
	/** Retrieve the value of a public boolean field with the specified name from a class
	 * @param clz Class to read field from; calling <code>clz.class</code> provides the param
	 * @param name Name of the boolean field to fetch a value from
	 * @return The field's boolean value or <code>false</code> if the value can't be fetched
	 */
	protected boolean getStaticBooleanField(Class<?> clz, String name) {
		boolean retValue = false;
		
		try {
			Field[] fields = clz.getFields();
			for (Field f : fields) {
				if (f.getName().equals(name)) {
					return f.getBoolean(null);
				}
			}
		} catch (Exception e) {
			Log.d(APP_TAG, "Exception encountered while looking up value of field '" + name + "' : " + e );
		}
		
		return retValue;
	}

	/**
	 * Check if a class has a particular method.
	 * @param clz Class
	 * @param name the method's name
	 * @param params a list of comma separated parameter classes. For example, String.class, int[].class
	 * @return true if the method exists, false otherwise.
	 */
	public static boolean hasMethod(Class<?> clz, String name, Class<?>... params) {
		boolean ret = false;
		try {
			// getMethod matches public methods only, inherited ones included, with exact parameter
			// types. It throws rather than returning null, so any failure lands in the empty
			// catch.
			Method m = clz.getMethod(name, params);
			if (m != null)
				ret = true;
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * On the first call with no cached value, this runs the lookup synchronously on the calling
	 * thread. It shares its static field with fetchGoogleAdvertisingId.
	 */
	public String getCachedGoogleAdvertisingId() {
		if (mGoogleAdId == null) {
			mGoogleAdId = getGoogleAdvertisingId(getContext());
		}
		
		return mGoogleAdId;
	}

	/**
	 * This retrieves the Google Play Services advertising id. The request is made on a separate thread. The 
	 * call will update the value upon completion, when it can be retrieve by performing getCachedGoogleAdvertisingId()
	 */
	public static void fetchGoogleAdvertisingId(Context ctx) {
		// Runs on an AsyncTask background thread; the static field is written when the task
		// finishes. Until then getCachedGoogleAdvertisingId may do its own synchronous lookup.
		new AsyncTask<Context, Void, Void>() {
			protected Void doInBackground(Context... params) {
				setGoogleAdvertisingId(getGoogleAdvertisingId(params[0]));
				
				return null;
			}
		}.execute(ctx);
	}
	
	protected static void setGoogleAdvertisingId(String s) {
		mGoogleAdId = s;
	}
	
	/**
	 * Resolved by reflection, so the app builds and runs without Play Services. A missing class, a
	 * missing method or any exception thrown by the lookup returns the default string below.
	 */
	protected static String getGoogleAdvertisingId(Context ctx) {
		String retVal = "00000000-0000-0000-0000-000000000000";
		
		try {
			Class<?> clz = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			Method m = clz.getMethod("getAdvertisingIdInfo", Context.class);
			if (m == null) {
				throw new Exception();
			}
			
			// getAdvertisingIdInfo is static, so the receiver argument is ignored.
			Object o = m.invoke(clz, ctx);
			if (o == null) {
				throw new Exception();
			}
			
			m = o.getClass().getMethod("getId");
			if (m == null) {
				throw new Exception();
			}
			
			retVal = (String)m.invoke(o);
		} catch (Exception e) {
		}
		
		return retVal;
	}

	
	public native void sendMsgPopupTextResult(boolean response);

	// Return the private user storage directory
	public String GetFilePath() {
		return getContext().getFilesDir().getAbsolutePath();
	} 

	// Return the private cache directory
	public String GetCachePath() {
		return getContext().getCacheDir().getAbsolutePath();
	} 

	//  Return the absolute path to the application package. (The path to the .apk file). 
	public String getApkPath() {
		return getContext().getApplicationInfo().sourceDir;
	}

	//  Return the current screen orientation 
	public int getScreenOrientation() {
		// Returns the display rotation constant, not the Configuration orientation.
		return ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
	}

	public float getScreenDPI() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// Uses the larger of the horizontal and vertical densities.
		return ((dm.xdpi > dm.ydpi) ? dm.xdpi : dm.ydpi);
	}

	// Approximate screen diagonal in inches
	public float getDeviceSize() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// Pixels divided by dpi give inches per side. For example, 1080x1920 at 480 dpi gives 2.25
		// and 4.0, which is about 4.59 inches diagonally.
		double x = dm.widthPixels/dm.xdpi;
		double y = dm.heightPixels/dm.ydpi;
		return (float)Math.sqrt(x*x+y*y);
	}

	// Gets the three character ISO 639-2 language code of the current locale.
	public String GetCurrentLocaleLang() {
		// Reads the resources locale. The two static locale methods below read Locale.getDefault,
		// and the two can differ.
		return getContext().getResources().getConfiguration().locale.getISO3Language();
	}
	// Gets the 2 digit country code as a string. For Example, US for the United States.
	public static String GetCurrentLocaleCountry() {
		return Locale.getDefault().getCountry();
	}
	public static String GetCurrentLocaleLanguage() {
		return Locale.getDefault().getLanguage();
	}	

	/** The current year in the Gregorian calendar */
	public int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}
	
	/**
	 * The Android ID for this device, or an empty string if unavailable
	 */
	public String getAndroidID() {
		String androidId = DeviceUuidFactory.getAndroidId(getContext());
		// Native callers get an empty string, never null.
		if (androidId == null) androidId = "";
		return androidId;
	}
	
	/** 
	 * The Device ID for this device, or an empty string if unavailable
	 */
	public String getDeviceID() {
		String deviceId = DeviceUuidFactory.getDeviceId(getContext());
		if (deviceId == null) deviceId = "";
		return deviceId;
	}

	public String getUUID() {
		DeviceUuidFactory uuidFactory = new DeviceUuidFactory(getContext());
		return uuidFactory.getDeviceUuid().toString();
	}
	
	public String getOpenUDID() {
		// Empty until the OpenUDID manager has finished initializing after the sync started in the
		// constructor.
		return PelriRel_manager.isInitialized() ? PelriRel_manager.getOpenUDID() : "";
	}
	
	public String getPackage() {
		return getContext().getPackageName();
	}
	
	/** The versionName of this package */
	public String getVersion() {
		String version = "unknown";
		try {
			PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			// versionName can itself be null. "unknown" covers only a failed package lookup.
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		}
		return version;
	}

	/** 
	 * The MAC address for this device (could contain only zeros)
	 */
	public String getMACAddress() {
		String macAddr = DeviceUuidFactory.getMacAddress(getContext());
		if (macAddr == null) macAddr = "00:00:00:00:00:00";
		return macAddr;
	}
	
	public void printHeapInfo() {
		// Reports the native heap only, not the Java heap.
		Log.d(APP_TAG, 
			"*** Total Heap: " + android.os.Debug.getNativeHeapSize() + " bytes" + "\n" +
			"*** Allocated: " + android.os.Debug.getNativeHeapAllocatedSize() + " bytes" + "\n" +
			"*** Free: " + android.os.Debug.getNativeHeapFreeSize() + " bytes" + "\n"
		);
	}

	/** Create the parent directories for a file
	 * @param filename Full file path and name of the destination filename
	 * @return True if directory was created or already exists; otherwise, false
	 */
	public boolean createParentDirs(String filename) {
		boolean retValue = false;
		
		try {
			File f = new File(filename);
			if (f.getParentFile().exists()) {
				retValue = true;
			} else {
				retValue = f.getParentFile().mkdirs();
			}
		} catch(SecurityException e) {
			Log.e(APP_TAG, "ERROR: Unable to create parent directories for '" + filename + "'", e);
		}
		
		return retValue;
	}
	
	/** If the application is running on valid device that is capable of placing calls
	 * @return True if device is deemed to be a valid phone; otherwise, false
	 */
	public boolean isValidSimPhone()
	{
		boolean retFlag = false;

		TelephonyManager telMgr = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr != null) {
			int phoneType = telMgr.getPhoneType();
			Log.d(APP_TAG, "Device determined to be phone type :" + phoneType);

			// Only GSM or CDMA phones with a READY SIM count. Other phone types and every other
			// SIM state give false.
			if ( (phoneType == TelephonyManager.PHONE_TYPE_GSM) || 
				(phoneType == TelephonyManager.PHONE_TYPE_CDMA) )
			{
				// Make sure SIM is ready and not missing or locked
				int simState = telMgr.getSimState();
				switch (simState)
				{
					case TelephonyManager.SIM_STATE_READY:
						// All items must be in this state to be marked as a proper device
						retFlag = true;
						break;
					// The default catch on false is just to be sure we capture all unknowns
					case TelephonyManager.SIM_STATE_ABSENT:
					case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
					case TelephonyManager.SIM_STATE_PIN_REQUIRED:
					case TelephonyManager.SIM_STATE_PUK_REQUIRED:
					case TelephonyManager.SIM_STATE_UNKNOWN:
					default:
						retFlag = false;
						break;
				}
			}
		}

		return retFlag;
	}

	public static boolean 
	isXperiaPlay()
	{
		String phoneModelString = "R800";
		
		// Case-sensitive substring match on either the model or the device name.
		return Build.MODEL.contains(phoneModelString) || Build.DEVICE.contains(phoneModelString);
	}

	public static boolean 
	isKindleFire()
	{
		String phoneModelString = "Kindle Fire";
		
		return Build.MODEL.contains(phoneModelString) || Build.DEVICE.contains(phoneModelString);
	}

	public static boolean 
	isAmazonStreamBox()
	{
		String phoneModelString = "AFT";
		String manufacturerStringAmazon = "Amazon";
		
		// Needs an AFT model or device name and an Amazon manufacturer together.
		return (Build.MODEL.contains(phoneModelString) || Build.DEVICE.contains(phoneModelString)) &&
				Build.MANUFACTURER.contains(manufacturerStringAmazon);
	}

	// Platform checks; all return false here
	public boolean
	isAmazon()
	{
		return false;
	}
	
	public boolean
	isKDDI()
	{
		return false;
	}

	public boolean
	isSamsung()
	{
		return false;
	}

	public boolean
	isWildTang()
	{
		return false;
	}

	public boolean
	isNook()
	{
		return false;
	}

	public boolean
	isPlayPhone()
	{
		return false;
	}

	public boolean
	isCloudzilla()
	{
		return false;
	}

	/** Check if the device has a live network connection 
	 * @return True if there is an active network connection; otherwise, false
	 */
	public boolean checkInternetConnection() {
		ConnectivityManager connectionManager = (ConnectivityManager) 
			getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo info = connectionManager.getActiveNetworkInfo();
		// Requires an actual connection, not just an available network.
		return (info != null && info.isAvailable() && info.isConnected());
	}

	/** Launch the default application on the device that can handle the webpage string
	 * @param webpage The URL to be opened
	 */
	public void launchWebPage(String webpage) {
		// Only ActivityNotFoundException is caught; other exceptions from parsing or startActivity
		// reach the caller.
		try {
			Log.d(APP_TAG, "Launching web page '" + webpage + "'");

			// Check for mailto instances
			if ( webpage.startsWith("mailto:") ) {
				String to = "";
				String subject = "";
				String body = "";
				
				String data[] = webpage.split("[?&]");
				for (String str : data) {
					if (str.startsWith("mailto:")) {
						to = str.substring("mailto:".length());
					}
					
					if (str.startsWith("subject=")) {
						subject = str.substring("subject=".length());
					}

					if (str.startsWith("body=")) {
						body = str.substring("body=".length());
					}
				}
				
				try {
					// URLDecoder also turns '+' into a space.
					to = URLDecoder.decode(to, "UTF-8");
					subject = URLDecoder.decode(subject, "UTF-8");
					body = URLDecoder.decode(body, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					Log.e(APP_TAG, "Error decoding: " + e);
				}
				
				sendEmail(to, subject, body);
			} else {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webpage));
				getActivity().startActivity(browserIntent);
			}

		} catch (ActivityNotFoundException e) {		
			Log.e(APP_TAG, "ERROR: Unable to launch web page '" + webpage + "'", e);
		}
	}
	
	public void launchWebNotView(final String webpage) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try { 
					// WebView has to be created on the UI thread. It is never attached to a
					// layout, so the page loads with JavaScript enabled but is not shown.
					WebView web = new WebView(getContext());
					web.getSettings().setJavaScriptEnabled(true);
					web.loadUrl(webpage);
				} catch (Exception e) {
					Log.e(APP_TAG, String.format("ERROR: Unable to open web view '%s'", webpage), e);
				}
			}
		});
	}

	/** Google Checkout purchase request; only logged and otherwise ignored
	 * @param itemName Name of the item
	 * @param itemId Identifier of the item
	 */
	public void initGoogleCheckout(String itemName, int itemId) {
		// Logs the request and does nothing else.
		Log.d(APP_TAG, "HydraGame launch Google Checkout for <" + itemName + ":" + itemId + ">(ignored)");
	}

	/** Send an email by selecting the default email application
	 * @param destination The email address to send the email to
	 * @param subject The email subject
	 * @param text The email body text
	 */
	public void sendEmail(String destination, String subject, String text) {
		Log.d(APP_TAG, "Sending email ..."); 
		try {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			// EXTRA_EMAIL takes a String array, so the single address is wrapped.
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{destination});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			getActivity().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
			Log.e(APP_TAG, "ERROR: There are no email clients installed", ex);
		}
	}

	/** Attempt to show or hide the virtual on-screen keyboard
	 * @param showFlag True will attempt to display the keyboard; False will attempt to hide it
	 * @return True if the keyboard call succeeded, otherwise false;
	 */	
	public boolean showKeyboard(boolean showFlag) {
		boolean retFlag = false;
		
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = getActivity().findViewById(android.R.id.content).getRootView();		
		if (v != null && imm != null) {
			// True means the show or hide request was issued, not that the keyboard actually
			// changed state.
			retFlag = true;
			if (showFlag) {
				imm.showSoftInput(v, 0);
			} else {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		} else {
			Log.e(APP_TAG, "ERROR: Unable to get root view or input manager");
		}

		return retFlag;
	}
	
	/** Spawn a new activity to prompt the user for a keyboard entry */
	public void showKeyboardEntry(String titleText, String defaultText, boolean allowCancel, int minValue, int maxValue, boolean limitChars) {
		Intent myIntent = new Intent(getContext(), HydraTextEntryActivity.class);

		myIntent.putExtra(HydraTextEntryActivity.TITLE_LABEL, titleText);
		myIntent.putExtra(HydraTextEntryActivity.DEFAULT_TEXT_LABEL, defaultText);
		myIntent.putExtra(HydraTextEntryActivity.MIN_LEN_LABEL, minValue);
		myIntent.putExtra(HydraTextEntryActivity.MAX_LEN_LABEL, maxValue);
		myIntent.putExtra(HydraTextEntryActivity.LIMIT_CHARS_LABEL, limitChars);
		myIntent.putExtra(HydraTextEntryActivity.ALLOW_CANCEL_LABEL, allowCancel);
		myIntent.putExtra(HydraTextEntryActivity.IS_PASSWORD_LABEL, false);

		getActivity().startActivity(myIntent);
	} 

	/** Spawn a new activity to prompt the user for a password entry */
	public void showPasswordEntry(String titleText, String defaultText, String invalidText, boolean allowCancel, int minValue, int maxValue, boolean limitChars) {
		// The same extras as showKeyboardEntry, plus invalidText, with isPassword set to true.
		Intent myIntent = new Intent(getContext(), HydraTextEntryActivity.class);
	
		myIntent.putExtra(HydraTextEntryActivity.TITLE_LABEL, titleText);
		myIntent.putExtra(HydraTextEntryActivity.DEFAULT_TEXT_LABEL, defaultText);
		myIntent.putExtra(HydraTextEntryActivity.INVALID_TEXT_LABEL, invalidText);
		myIntent.putExtra(HydraTextEntryActivity.MIN_LEN_LABEL, minValue);
		myIntent.putExtra(HydraTextEntryActivity.MAX_LEN_LABEL, maxValue);
		myIntent.putExtra(HydraTextEntryActivity.LIMIT_CHARS_LABEL, limitChars);
		myIntent.putExtra(HydraTextEntryActivity.ALLOW_CANCEL_LABEL, allowCancel);
		myIntent.putExtra(HydraTextEntryActivity.IS_PASSWORD_LABEL, true);
	 
		getActivity().startActivity(myIntent);
	} 

	public void onClosePopUps() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (current_alert != null) {
					current_alert.dismiss();
					current_alert = null;
				}
			}
		});
		
		// Set right away rather than inside the posted runnable, so a blocked caller is released
		// even before the dialog is actually dismissed on the UI thread.
		cancel_alert_isdone[0] = true;
	}
	
	/**
	 * Releases any blocking popup and closes open popups.
	 */
	public void onPause() {
		Log.d(APP_TAG, "HydraGame::onPause()");

		// Released before onClosePopUps, which also sets the flag, so a blocked popup caller wakes
		// even if the dismissal runnable runs later.
		cancel_alert_isdone[0] = true;
		onClosePopUps();
	}
	
	/**
	 * Releases any blocking popup.
	 */
	public void onResume() {
		Log.d(APP_TAG, "HydraGame::onResume()");

		cancel_alert_isdone[0] = true;
	}
	
	public void pauseGame() {
	}
	
	public void resumeGame() {
		cancel_alert_isdone[0] = true;
	}

	final boolean cancel_alert_isdone[] = new boolean[1];
	AlertDialog current_alert;
	
	public void showPopup(String text, boolean yesno) {
		showPopupBlocking(text, yesno, false); 
	}
	
	/**
	 * With blocking false this only posts the dialog and returns at once; the answer reaches
	 * native code later through popupResponse. With blocking true the calling thread waits until
	 * the dialog is answered or released, so it must not be the UI thread, which has to run the
	 * posted builder.
	 */
	public void showPopupBlocking(final String text, final boolean yesno, final boolean blocking) {
		if (blocking == false) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(text);
					builder.setCancelable(yesno);
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							popupResponse(true);
						}
					});			

					if (yesno) {
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								popupResponse(false);
							}
						});

						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								popupResponse(false);
							}
						});		
					}

					AlertDialog alert = builder.create();
					alert.show();
				} 
			});
		}
		else {
			// Cleared before the dialog is posted, so a release from onPause, onResume, resumeGame
			// or onClosePopUps that arrives while the dialog is still being built still ends the
			// wait.
			cancel_alert_isdone[0] = false;
			final AlertDialog[] alert = new AlertDialog[1];
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(text);
					builder.setCancelable(yesno);
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							popupResponse(true);
							cancel_alert_isdone[0] = true;
						}
					});			

					if (yesno) {
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								popupResponse(false);
								cancel_alert_isdone[0] = true;
							}
						});

						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
					 			popupResponse(false);
								cancel_alert_isdone[0] = true;
							}
						});		
					}

					alert[0] = builder.create();
					alert[0].show();
					current_alert = alert[0];
				} 
			});
			
			// Block the calling thread until the popup is answered or released
			while (true) {
				try {
					Thread.sleep(10);
				} catch (Exception e) {
				}
				if (cancel_alert_isdone[0] == true) {
					break;
				}
			}
			current_alert = null;
		}
	}
	 
	/**
	 * Results go to native code on the GL thread through queueEvent. Without a surface the answer
	 * is dropped and native code never hears back.
	 */
	public void popupResponse(final boolean b) {
		queueEvent(new Runnable () {
			public void run() {
				sendMsgPopupTextResult(b);
			}
		});	
	}
	
	public static String md5(String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input may hash differently
			// across devices.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i=0; i<messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				// Pads each byte to two lowercase hex digits, for example 0x0A to "0a", giving 32
				// characters in total. Returns an empty string if MD5 is unavailable.
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	public void writeSecureStorage(String storageID, Hashtable<String, String> ht) {
		// Open our shared preferences
		SharedPreferences settings = getContext().getSharedPreferences(storageID, 0);
		SharedPreferences.Editor editor = settings.edit();
		// Cleared first, so after commit the stored set matches ht exactly, and keys missing from
		// ht are removed.
		editor.clear();
		 
		// Iterate through hash table and put each key/value item in this
		Enumeration<String> e = ht.keys();
		while(e.hasMoreElements()) {
			String k = e.nextElement();
			String v = ht.get(k);
			editor.putString(k, v);
		}
		// When done, commit to persistant storage
		editor.commit();
	}
	
	public void readSecureStorage(String storageID, Hashtable<String, String> ht) {
		// Open our shared preferences
		SharedPreferences settings = getContext().getSharedPreferences(storageID, 0);

		Map<String,?> keys = settings.getAll();
		 
		// Clear out the current table and read into it
		ht.clear();

		// Iterate through all of the key/value results
		for (Map.Entry<String,?> entry : keys.entrySet()) {
	        String k = entry.getKey();
	        Object o = entry.getValue();

	        // Only String values are read back
	        if (o instanceof String) {
	        	String v = (String)o;
	        	ht.put(k, v);
	        }
		}
	}
	
	public long
	getAvailableDiskSpace()
	{
		Log.d(APP_TAG, "*****getAvailableDiskSpace****");
		long retFlag = 0;
		
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		
		// Both values are cast to long before multiplying so large volumes do not overflow int.
		// The result is whole MiB of external storage, rounded down: 4096-byte blocks times 1000
		// free blocks is 4,096,000 bytes, giving 3.
		retFlag = ((long) stat.getBlockSize() *
		        (long) stat.getAvailableBlocks()) / (1024 * 1024); // Always round down
		
		Log.d(APP_TAG, "*****getAvailableDiskSpace 5****: " + retFlag);
		return retFlag;
	}

	//-------------- Referencing Sound Manager
	
	public void playMusic(String filename, int loop) {
		mSoundMan.playMusic(filename, loop);
	}
	public void playMusic(String filename) {
		// Passes -1 as the loop value.
		mSoundMan.playMusic(filename, -1);
	}	
	public void stopMusic() {
		mSoundMan.stopMusic();
	}
	public void pauseMusic() {
		mSoundMan.pauseMusic();
	}
	public void resumeMusic() {
		mSoundMan.resumeMusic();
	}
	public boolean isMusicPlaying() {
		return mSoundMan.isMusicPlaying();
	}
	public void setMusicVolume(float volume) {
		mSoundMan.setMusicVolume(volume);
	}

	
	public void playSound(String filename, float volume) {
		mSoundMan.playSound(filename, volume);
	}
	public void playSound(String filename, float volume, float pitch, float pan) {
		mSoundMan.playSound(filename, volume, pitch, pan);
	}	
	
	public int loadSound(String filename) {
		return mSoundMan.loadSound(filename);
	}

	public void unloadSound(int soundID, boolean stop) {
		mSoundMan.unloadSound(soundID, stop);
	}

	public int playSound(int soundID, float volume, boolean loop, float pitch) {
		return mSoundMan.playSound(soundID, volume, loop, pitch);
	}

	public void stopSound(int streamID) {
		mSoundMan.stopSound(streamID);
	}
	public void pauseSound(int streamID, boolean pause) {
		mSoundMan.pauseSound(streamID, pause);
	}
	public void pauseAllSounds() {
		mSoundMan.pauseAllSounds(true);
	}	
	public void resumeAllSounds() { 
		mSoundMan.pauseAllSounds(false);
	}	
	public void cacheSoundData(String filename) {
		mSoundMan.cacheSoundData(filename);
	}
	
	public void setSoundPitch(int streamID, float pitch) {
		mSoundMan.setSoundPitch(streamID, pitch);
	}
	public void setSoundVolume(int streamID, float volume) {
		mSoundMan.setSoundVolume(streamID, volume);
	}
	public void setSoundLoop(int streamID, boolean loop) {
		mSoundMan.setSoundLoop(streamID, loop);
	}
	public void setSoundPan(int streamID, float pan) {
		mSoundMan.setSoundPan(streamID, pan);
	}	
	public void quitSound() {
		mSoundMan.release();
	}
	
    /**
     * NDK function to initialize the game engine
     */
    public native void init();
    
    private native void sendMsgKeyDown(int keyCode);
    private native void sendMsgKeyUp(int keyCode);
    public native void sendMsgMusicFinished();  
    public native void sendMsgSoundFinished(int streamID);  

	public native void sendMsgKeyboardEntryResult(String stringOne, boolean returnFlag);

	@Override
	public void musicFinished() {
		// SoundMan callbacks are forwarded to the GL thread and are dropped when no surface is
		// set.
		queueEvent(new Runnable () {
			public void run() {
				sendMsgMusicFinished();
			}
		});
	}

	@Override
	public void soundFinished(final int streamID) {
		queueEvent(new Runnable () {
			public void run() {
				sendMsgSoundFinished(streamID);
			}
		});	
	}

	/**
	 * Key events are queued to the GL thread in arrival order, behind any pending events.
	 */
	public void keyUp(final int keyCode) {
		queueEvent(new Runnable () {
			public void run() {
				sendMsgKeyUp(keyCode);
			}
		});	
	}

	public void keyDown(final int keyCode) {
		queueEvent(new Runnable () {
			public void run() {
				sendMsgKeyDown(keyCode);
			}
		});	
	}

    protected static HydraGame mInstance;
    protected static String mGoogleAdId;
}
