/*
 * Stand-in for Cloudzilla's Facebook service: it signs the person in to the served Graph (the
 * Facebook user the app runs for), runs dialogs for them there, and keeps the virtual currency
 * they earn on its offer wall. A run or a test binds it for "com.cloudzilla.fb.FacebookService.BIND".
 */
package com.cloudzilla.fb;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Graph;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookService extends Service {
	private static final String TAG = "CloudzillaFacebookService";
	public static final String ACTION_OFFER_WALL = "com.cloudzilla.fb.OFFER_WALL";
	/** What the service asks of the person when it signs them in */
	private static final List<String> PERMISSIONS = Arrays.asList("public_profile", "user_friends", "publish_actions");

	private final Map<String, Integer> mBalances = new HashMap<String, Integer>();
	private String mToken;

	private final IFacebookService.Stub mBinder = new IFacebookService.Stub() {
		@Override
		public int isOnFacebook(int apiVersion) {
			return token() != null ? 1 : 0;
		}

		@Override
		public String getAccessToken() {
			return token();
		}

		@Override
		public List<String> getPermissions() {
			return Graph.served().permissions(token());
		}

		@Override
		public String ui(String params) {
			try {
				JSONObject json = new JSONObject(params);
				Bundle bundle = new Bundle();
				for (Iterator<String> keys = json.keys(); keys.hasNext();) {
					String key = keys.next();
					bundle.putString(key, json.getString(key));
				}
				JSONObject result = new JSONObject();
				try {
					Bundle values = Graph.served().dialog(token(), json.getString("method"), bundle);
					for (String key : values.keySet()) {
						result.put(key, values.getString(key));
					}
				} catch (FacebookException e) {
					result.put("error", e.getMessage());
				}
				return result.toString();
			} catch (JSONException e) {
				Log.e(TAG, "ui() needs a JSON object with a method: " + params, e);
				return null;
			}
		}

		@Override
		public PendingIntent getOfferWallIntent(String currencyId, int placementId) {
			Intent intent = new Intent(ACTION_OFFER_WALL);
			intent.putExtra("currency", currencyId);
			intent.putExtra("placement", placementId);
			return PendingIntent.getActivity(FacebookService.this, placementId, intent, PendingIntent.FLAG_IMMUTABLE);
		}

		@Override
		public int getVirtualCurrencyBalance(String currencyId) {
			synchronized (mBalances) {
				return mBalances.containsKey(currencyId) ? mBalances.get(currencyId) : 0;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/** What the person earned on the offer wall */
	public void earn(String currencyId, int amount) {
		synchronized (mBalances) {
			mBalances.put(currencyId, (mBalances.containsKey(currencyId) ? mBalances.get(currencyId) : 0) + amount);
		}
	}

	/** The token of the person signed in, got from the Graph once; null when nobody is */
	private synchronized String token() {
		if (mToken == null) {
			mToken = Graph.served().logIn(null, PERMISSIONS);
		}
		return mToken;
	}
}
