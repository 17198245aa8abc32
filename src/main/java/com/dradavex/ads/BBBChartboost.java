/*
 * Connects the Chartboost SDK to the mediation layer. load caches an ad and show displays it, both
 * under the inherited placement name. A delegate turns SDK callbacks into BBBMediator reports:
 * load succeeded or failed, show succeeded, or dismissed. The static lifecycle methods pass the
 * activity from BBBAds.getActivity() to the SDK. onCreate must run first, because it starts the
 * SDK and fills the shared app ID and secret that load checks.
 */
package com.dradavex.ads;

import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class BBBChartboost extends BBBNetwork {
	private static String LOG_TAG = "BBBChartboost";
	
	/**
	 * Static nested class, so it holds no hidden outer reference. inst is the adapter handed to
	 * every BBBMediator report, and each report sends an empty parameter string.
	 */
	private static class MyChartboostDelegate extends ChartboostDelegate {
		BBBChartboost inst;
		public MyChartboostDelegate(BBBChartboost c) {
			inst = c;
		}
	    @Override
	    public boolean shouldRequestInterstitial(String location) {
	    	return true;
	    }
	    @Override
	    public boolean shouldDisplayInterstitial(String location) {
	    	return true;
	    }
	    @Override
	    public void didCacheInterstitial(String location) {
	    	Log.d(LOG_TAG, "mChartboostDelegate didCacheInterstitial " + location);
	    	// A finished cache counts as a successful load.
	    	BBBMediator.loadSucceeded(inst, "");
	    }
	    @Override
	    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
	    	Log.d(LOG_TAG, "mChartboostDelegate didFailToLoadInterstitial " + location + " : " + error.toString());
	    	BBBMediator.loadFailed(inst, "");
	    }
	    @Override
	    public void didDismissInterstitial(String location) {
	    	Log.d(LOG_TAG, "mChartboostDelegate didDismissInterstitial " + location);
	    	BBBMediator.dismissed(inst, "");
	    }
	    @Override
	    public void didCloseInterstitial(String location) {
	    	// Close is only logged; the mediator hears that the ad went away only through
	    	// didDismissInterstitial.
	    	Log.d(LOG_TAG, "mChartboostDelegate didCloseInterstitial " + location);
	    }
	    @Override
	    public void didClickInterstitial(String location) {
	    	Log.d(LOG_TAG, "mChartboostDelegate didClickInterstitial " + location);
	    }
	    public void didShowInterstitial(String location) {
	    	Log.d(LOG_TAG, "mChartboostDelegate didShowInterstitial " + location);
	    	BBBMediator.showSucceeded(inst, "");
	    }
	    /*
	     * MoreApps (list)
	     */
	    public boolean shouldDisplayLoadingViewForMoreApps() {
	    	return true;
	    }
	    public boolean shouldRequestMoreApps() {
	    	return true;
	    }
	    public void didCacheMoreApps () {
	    	Log.d(LOG_TAG, "mChartboostDelegate didCacheMoreApps");
	    }
	    public boolean shouldDisplayMoreApps () {
	    	return true;
	    }
	    public void didFailToLoadMoreApps (CBError.CBImpressionError error) {
	    	Log.d(LOG_TAG, "mChartboostDelegate didFailToLoadMoreApps");
	    	// A More Apps failure goes through the same loadFailed report as an interstitial
	    	// failure, so the mediator cannot tell the two apart.
	    	BBBMediator.loadFailed(inst, "");
	    }
	    public void didDismissMoreApps () {
	    	Log.d(LOG_TAG, "mChartboostDelegate didDismissMoreApps");
	    	BBBMediator.dismissed(inst, "");
	    }
	    public void didCloseMoreApps () {
	    	Log.d(LOG_TAG, "mChartboostDelegate didCloseMoreApps");
	    }
	    public void didClickMoreApps () {
	    	Log.d(LOG_TAG, "mChartboostDelegate didClickMoreApps");
	    }
	    public void didShowMoreApps () {
	    	Log.d(LOG_TAG, "mChartboostDelegate didShowMoreApps");
	    	BBBMediator.showSucceeded(inst, "");
	    }
	    public boolean shouldRequestInterstitialsInFirstSession () {
	    	return true;
	    }
	    public void didFailToLoadUrl (String url) {
	    	Log.d(LOG_TAG, "mChartboostDelegate didFailToLoadUrl: " + url);
	    }
	    public boolean setShouldPauseClickForConfirmation(boolean shouldPause) {
	    	return false;
	    }
	    @Override
	    public void didFailToRecordClick(String uri, CBError.CBClickError error){
	    	Log.d(LOG_TAG, "mChartboostDelegate didFailToRecordClick: " + uri);
	    }
	    
	};

    private static String mAppID;
    private static String mSecretKey;
    
    public BBBChartboost() {
	}
	
	@Override
	public void initReal(String user) {
		Log.d(LOG_TAG, "initChartboost");
	}
	
	@Override
	public void load(String param) {
		Log.d(LOG_TAG, "Custom fullscreen ad called!!!");
		// Both fields stay null until onCreate runs. A load before that fails at once and never
		// calls the SDK.
		if(mAppID == null || mSecretKey == null) {
			BBBMediator.loadFailed(this, "");
			return;
		}
		// Every load and show installs a new delegate, so SDK callbacks reach the adapter that
		// made the latest call.
		Chartboost.setDelegate(new MyChartboostDelegate(this));
		Chartboost.cacheInterstitial(placement);
	};
	
	@Override
	public void show(String param) {
		Chartboost.setDelegate(new MyChartboostDelegate(this));
        // type is inherited. LIST placements open the More Apps page, and every other type shows
        // an interstitial.
        if(type == BBBNetwork.AdType.LIST) {
        	Log.d(LOG_TAG, "showOffers");
            Chartboost.showMoreApps(placement);
        } else {
        	Log.d(LOG_TAG, "showInterstitial");
            Chartboost.showInterstitial(placement);
        }
	};
	
	// Lifecycle
	public static void onCreate() {
		Log.d(LOG_TAG, "onCreate");

        // Initialize the Chartboost library
    	mAppID = AdsData.Chartboost.appID;
    	mSecretKey = AdsData.Chartboost.secretKey;
        Chartboost.startWithAppId(BBBAds.getActivity(), mAppID, mSecretKey);
        
        // With auto-caching off, ads are cached only when load calls cacheInterstitial.
        Chartboost.setAutoCacheAds(false);
		Chartboost.setImpressionsUseActivities(true);

		Chartboost.onCreate(BBBAds.getActivity());
	}
	
	public static void onStart() {
		Log.d(LOG_TAG, "onStart");
		Chartboost.onStart(BBBAds.getActivity());
	}
	
	public static void onResume(){
		Log.d(LOG_TAG, "onResume");
		Chartboost.onResume(BBBAds.getActivity());
	}
	
	public static void onPause(){
		Log.d(LOG_TAG, "onPause");
		Chartboost.onPause(BBBAds.getActivity());
	}
	
	public static void onDestroy() {
		Log.d(LOG_TAG, "onDestroy");
		Chartboost.onDestroy(BBBAds.getActivity());
	}
	
	public static void onStop() {
		Log.d(LOG_TAG, "onStop");
		Chartboost.onStop(BBBAds.getActivity());
	}
	
	/**
	 * Passes on the SDK's answer unchanged, so Chartboost decides whether the back press was
	 * handled.
	 */
	public static boolean onBackPressed() {
		Log.d(LOG_TAG, "onBackPressed");
		return Chartboost.onBackPressed();
	}
}
