package com.dradavex.ads;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the host activity for the ad networks. The host calls init() in onCreate, before
 * BBBChartboost.onCreate().
 */
public class BBBAds {
	private static Activity mActivity;
	
	public static void init(Activity activity) {
		mActivity = activity;
	}
	
	public static Activity getActivity() {
		return mActivity;
	}
	
	public static Context getContext() {
		return mActivity;
	}
}
