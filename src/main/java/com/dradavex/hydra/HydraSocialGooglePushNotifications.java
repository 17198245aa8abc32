/*
 * Gets a Google Cloud Messaging registration id for the device, keeps it in private shared
 * preferences together with the app version and an expiry time, and posts it to a game server
 * whose base URL and game id come from native methods. The four-argument constructor decides
 * whether to register again, and each registration ends by starting a send, so a send always
 * follows a registration. Turning the service off posts "DISABLE" in place of the id. As a
 * broadcast receiver, the class also turns each incoming "message" extra into a system
 * notification that opens the app's activity.
 */
package com.dradavex.hydra;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Timestamp;

public class HydraSocialGooglePushNotifications extends BroadcastReceiver
{
	private static final String      APP_TAG = "HydraSocialGooglePushNotifications";

	/**
	 * 1000*60*60*24*7 = 604,800,000 ms, which still fits in an int before it is widened to long.
	 */
	private static final long REGISTRATION_EXPIRY_TIME_MS = 1000*60*60*24* 7; // 7 days
	private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";
	private static final String PROPERTY_SERVICE_ENABLED = "HydraSocialGooglePushNotificationsEnabled";

	/**
	 * Set only by the four-argument constructor, so it stays null until that runs, and a later
	 * construction replaces it.
	 */
	private static HydraSocialGooglePushNotifications mInstance_ = null;

	public static HydraSocialGooglePushNotifications getInstance() { return mInstance_; }

	private String mREGID = "";
	private String SENDER_ID = "";
	private String UUID = "";
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private int mAppVersion;
	protected Context       mContext;
	protected Activity      mActivity;
	protected GoogleCloudMessaging mGCM;
	/**
	 * Static, so every instance shares the preferences that the constructor opens, and the
	 * background tasks read and write them.
	 */
	private static SharedPreferences mSharedPrefs;

	/**
	 * Leaves every field at its default and does not set mInstance_, so an instance built this way
	 * is only useful for onReceive, which reads no fields.
	 */
	public HydraSocialGooglePushNotifications() { }

	public HydraSocialGooglePushNotifications(Context context, Activity activity, String sendID, String uuid)
	{
		mInstance_ = this;

		mContext = context;
		mActivity = activity;
		SENDER_ID = sendID;
		UUID = uuid;
		try {
			// The versionCode is compared with the stored one, so installing an update forces a
			// new registration.
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			mAppVersion = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}

		mSharedPrefs = mContext.getSharedPreferences(HydraSocialGooglePushNotifications.class.getSimpleName(), Context.MODE_PRIVATE);

		mGCM = GoogleCloudMessaging.getInstance(mActivity);
		// An empty default means no id has ever been saved.
		String registrationId = mSharedPrefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.length() == 0) {
			Log.v(APP_TAG, "Registration not found.");
			// The task is started from the UI thread. Its onPostExecute then starts the server
			// send.
			mActivity.runOnUiThread( new Runnable() { public void run() {
				new registerInBackgroundTask().execute();
			}} );
		}
		// Re-register if the app was updated or the stored registration expired
		else if (mSharedPrefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE) != mAppVersion ||
				 System.currentTimeMillis() > mSharedPrefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1)) {
			// Also reached after a failed send has removed the expiry key, because the -1 default
			// is below any current time.
			Log.v(APP_TAG, "App version changed or registration expired.");
			mActivity.runOnUiThread( new Runnable() { public void run() {
				new registerInBackgroundTask().execute();
			}} );
		} else {
			Log.v(APP_TAG, "Registration found.");
			// On this path the stored id is reused and nothing is sent to the server.
			mREGID = registrationId;
		}
	}

	/**
	 * Does nothing until the four-argument constructor has run.
	 */
	public static void setGoogleNotificationsEnabled(boolean val)
	{
		if (getInstance() != null)
			getInstance().setEnabled(val);
	}

	private void setEnabled(boolean val)
	{
		// A missing flag counts as enabled. Only a change is stored and sent, so setting the same
		// value twice sends nothing.
		if (val != mSharedPrefs.getBoolean(PROPERTY_SERVICE_ENABLED, true)) {
			Log.d(APP_TAG, "setEnabled:"+val);
			SharedPreferences.Editor editor = mSharedPrefs.edit();
			editor.putBoolean(PROPERTY_SERVICE_ENABLED, val);
			editor.commit();

			mActivity.runOnUiThread( new Runnable() { public void run() {
				new sendToServerTask().execute();
			}} );
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// A broadcast without a "message" extra shows nothing.
		Object message = intent.getExtras() == null ? null : intent.getExtras().get("message");
		if (message == null) { return; }
		String msg = message.toString();
		Log.v(APP_TAG, "Message Received: " + msg);

		try {
			// The activity class name is the package name plus ".MyActivity". If no such class
			// exists, the message is only logged and no notification is shown.
			Intent notificationIntent = new Intent(context, Class.forName(context.getPackageName()+".MyActivity"));
	
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	 
		    NotificationCompat.Builder builder =
		            new NotificationCompat.Builder(context)
		                    .setSmallIcon(context.getApplicationInfo().icon)
		                    .setContentTitle(context.getString(context.getApplicationInfo().labelRes))
		                    .setContentText(msg)
							.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
		                    .setContentIntent(contentIntent);
		
		    Notification nmsg = builder.build();

		    // Adds the default sound, vibration and lights on top of whatever the builder set.
		    nmsg.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		    
		    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		    // A fixed id of 0 means each new message replaces the one shown before it.
		    mNotificationManager.notify(0, nmsg);

		} catch (ClassNotFoundException e) {
			Log.d(APP_TAG, "Class not found");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both are implemented natively and are read only by sendToServerTask.
	 */
	private native String getAuthURL();
	private native String getGameID();

	private class sendToServerTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			String msg = "";
			try
			{
				String auth_url = getAuthURL();
	
				// A blank value ends the send before any request is made, and the stored expiry is
				// left as it is.
				if(auth_url.isEmpty() || auth_url == ""){ return "Error Auth Blank"; }
	
				// The path is appended with no separator added.
				auth_url = auth_url + "push/addAndroidDevice.php";
	
				String gameID = getGameID();
				if(gameID.isEmpty() || gameID == ""){ return "Error GameID Blank"; }

				// Builds a form body such as key=<id or
				// DISABLE>&id=<uuid>&game=<gameID>&sid=<sender>, with each value URL-encoded as
				// UTF-8.
				String data = "key=";
				boolean isEnabled = mSharedPrefs.getBoolean(PROPERTY_SERVICE_ENABLED, true);
				if (isEnabled) {
					// If the service is enabled but there is no id, nothing is sent and the expiry
					// is kept.
					if(mREGID.isEmpty() || mREGID == ""){ return "Error REGID is Blank"; }
					data += URLEncoder.encode(mREGID, "UTF-8");
				} else {
					data += URLEncoder.encode("DISABLE", "UTF-8");
				}
				data += "&id=" + URLEncoder.encode(UUID, "UTF-8");
				data += "&game=" + URLEncoder.encode(gameID, "UTF-8");
				data += "&sid=" + URLEncoder.encode(SENDER_ID, "UTF-8");
	
				URL url = new URL(auth_url);
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	            conn.setDoOutput(true);
	            conn.setDoInput(true);
	            conn.setInstanceFollowRedirects(false);
	            conn.setRequestMethod("POST");
	            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded" );
	            conn.setRequestProperty("charset", "utf-8");
	            conn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
	            conn.setRequestProperty("Accept","*/*");
	            // After URL-encoding the body is ASCII, so its byte count equals its character
	            // count.
	            conn.setRequestProperty("Content-Length", Integer.toString(data.getBytes().length));
	            conn.setUseCaches(false);
	
	            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
	            wr.writeBytes(data);
	            wr.flush();
	            wr.close();
	
	            StringBuffer webbuff = new StringBuffer();
	            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	            for (String line; (line = rd.readLine()) != null; )
	            {
	                webbuff.append(line);
	            }
	            rd.close();
	
	            conn.disconnect();
	
	            // Lines are joined without separators, and success is exactly "1". Any other reply
	            // is logged, and like a failed send, expires the registration so the next start
	            // registers and sends again.
	            if(!webbuff.toString().equals("1"))
	            {
	            	Log.v(APP_TAG, "Server Did Not Save! Response: " + webbuff.toString());
	            	mSharedPrefs.edit().remove(PROPERTY_ON_SERVER_EXPIRATION_TIME).commit();
	       		}
			} catch (Exception e) {
				e.printStackTrace();
				// Failures such as an error status, which makes getInputStream throw, clear the
				// expiry the same way a wrong reply does.
				mSharedPrefs.edit().remove(PROPERTY_ON_SERVER_EXPIRATION_TIME).commit();
			}
			return msg;
		}
	}

	private class registerInBackgroundTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			String msg;
			try
			{
			    // This is a blocking network call, which is why it runs in doInBackground.
			    mREGID = mGCM.register(SENDER_ID);
			    // A blank id is not saved. The send started afterwards then stops at its own
			    // blank-id check.
			    if(mREGID.isEmpty() || mREGID == ""){ msg = "Error REGID is Blank"; return msg; }
			    msg = "Device registered, registration id=" + mREGID;
				Log.v(APP_TAG, "Saving regId on app version " + mAppVersion);
				SharedPreferences.Editor editor = mSharedPrefs.edit();
				editor.putString(PROPERTY_REG_ID, mREGID);
				editor.putInt(PROPERTY_APP_VERSION, mAppVersion);
				// Set timestamp for next scheduled registration refresh
				long expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;
				Log.v(APP_TAG, "Setting registration expiry time to " + new Timestamp(expirationTime));
				editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
				editor.commit();
			} 
			catch (IOException ex)
			{
				// Nothing is saved on failure, so the next construction registers again. mREGID
				// keeps its previous value, which is empty on every path that starts this task.
				msg = "Register Error :" + ex.getMessage();
			}
			catch (Exception ex)
			{
				msg = "Register Error";
				ex.printStackTrace();
			}
			return msg;
		}
	
		@Override
		protected void onPostExecute(String msg)
		{
			Log.v(APP_TAG, msg);
			// onPostExecute runs on the UI thread after every outcome, success or error, so a send
			// is always attempted.
			mActivity.runOnUiThread( new Runnable() { public void run() {
				new sendToServerTask().execute();
			}} );
		}
	}
}
