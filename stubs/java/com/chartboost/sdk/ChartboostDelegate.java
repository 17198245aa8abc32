/*
 * Stand-in for the Chartboost SDK's ChartboostDelegate: the callbacks the ad service makes, each
 * doing nothing unless overridden.
 */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * Chartboost only proceeds when the should methods return true, so requests and displays go ahead
 * unless a subclass refuses them.
 */
public abstract class ChartboostDelegate {
	public boolean shouldRequestInterstitial(String location) {
		return true;
	}
	
	public boolean shouldDisplayInterstitial(String location) {
		return true;
	}
	
	public void didCacheInterstitial(String location) {
	}
	
	public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
	}
	
	public void didShowInterstitial(String location) {
	}
	
	public void didCloseInterstitial(String location) {
	}
	
	public void didDismissInterstitial(String location) {
	}
	
	public void didClickInterstitial(String location) {
	}
	
	public boolean shouldDisplayMoreApps() {
		return true;
	}
	
	public void didFailToLoadMoreApps(CBError.CBImpressionError error) {
	}
	
	public void didShowMoreApps() {
	}
	
	public void didCloseMoreApps() {
	}
	
	public void didDismissMoreApps() {
	}
	
	public void didFailToRecordClick(String uri, CBError.CBClickError error) {
	}
}
