/*
 * Stand-in for the Chartboost SDK's ad service. It keeps the session, the cached interstitials
 * and the ad on screen, and answers through the delegate on the main thread as the SDK does: a
 * request needs a started session and a network connection, an interstitial is shown once from
 * the cache, and the back key closes the ad on screen.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
	private static final String LOG_TAG = "Chartboost";
	
	private static Activity mActivity;
	private static String mAppId;
	private static ChartboostDelegate mDelegate;
	private static final Set<String> mCached = new HashSet<String>();
	/** The location of the interstitial on screen, or null */
	private static String mShowing;
	private static boolean mShowingMoreApps;
	
	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Log.d(LOG_TAG, "startWithAppId " + appId);
		mActivity = activity;
		mAppId = appId;
	}
	
	public static void setAutoCacheAds(boolean autoCache) {
	}
	
	public static void setImpressionsUseActivities(boolean useActivities) {
	}
	
	public static void setDelegate(ChartboostDelegate delegate) {
		mDelegate = delegate;
	}
	
	public static void onCreate(Activity activity) {
		mActivity = activity;
	}
	
	public static void onStart(Activity activity) {
	}
	
	public static void onResume(Activity activity) {
	}
	
	public static void onPause(Activity activity) {
	}
	
	public static void onStop(Activity activity) {
	}
	
	/** Ends the session: the cache and the ad on screen go with the activity. */
	public static void onDestroy(Activity activity) {
		if (activity == mActivity) {
			mActivity = null;
			mAppId = null;
			mCached.clear();
			mShowing = null;
			mShowingMoreApps = false;
		}
	}
	
	/** Closes the ad on screen, if any, and says whether it did. */
	public static boolean onBackPressed() {
		final ChartboostDelegate delegate = mDelegate;
		if (mShowingMoreApps) {
			mShowingMoreApps = false;
			post(new Runnable() { public void run() { delegate.didCloseMoreApps(); delegate.didDismissMoreApps(); } });
			return true;
		}
		if (mShowing != null) {
			final String location = mShowing;
			mShowing = null;
			post(new Runnable() { public void run() { delegate.didCloseInterstitial(location); delegate.didDismissInterstitial(location); } });
			return true;
		}
		return false;
	}
	
	public static void cacheInterstitial(final String location) {
		final ChartboostDelegate delegate = mDelegate;
		if (!delegate.shouldRequestInterstitial(location)) {
			return;
		}
		final CBError.CBImpressionError error = requestError();
		if (error == null) {
			mCached.add(location);
		}
		post(new Runnable() {
			public void run() {
				if (error == null) {
					delegate.didCacheInterstitial(location);
				} else {
					delegate.didFailToLoadInterstitial(location, error);
				}
			}
		});
	}
	
	/** Shows a cached interstitial once; one that was not cached fails. */
	public static void showInterstitial(final String location) {
		final ChartboostDelegate delegate = mDelegate;
		final boolean shown = mShowing == null && !mShowingMoreApps && mCached.contains(location);
		if (shown) {
			if (!delegate.shouldDisplayInterstitial(location)) {
				return;
			}
			mCached.remove(location);
			mShowing = location;
		}
		post(new Runnable() {
			public void run() {
				if (shown) {
					delegate.didShowInterstitial(location);
				} else {
					delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
				}
			}
		});
	}
	
	public static void showMoreApps(String location) {
		final ChartboostDelegate delegate = mDelegate;
		if (!delegate.shouldDisplayMoreApps()) {
			return;
		}
		CBError.CBImpressionError requestError = requestError();
		if (requestError == null && (mShowing != null || mShowingMoreApps)) {
			requestError = CBError.CBImpressionError.NO_AD_FOUND;
		}
		final CBError.CBImpressionError error = requestError;
		mShowingMoreApps = error == null;
		post(new Runnable() {
			public void run() {
				if (error == null) {
					delegate.didShowMoreApps();
				} else {
					delegate.didFailToLoadMoreApps(error);
				}
			}
		});
	}
	
	/** Why a request cannot reach the ad server now, or null when it can */
	private static CBError.CBImpressionError requestError() {
		if (mActivity == null || mAppId == null) {
			return CBError.CBImpressionError.SESSION_NOT_STARTED;
		}
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return CBError.CBImpressionError.INTERNET_UNAVAILABLE;
		}
		return null;
	}
	
	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
