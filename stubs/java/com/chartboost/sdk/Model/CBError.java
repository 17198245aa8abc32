/*
 * Stand-in for the Chartboost SDK's CBError: the reasons an impression or a click failed.
 */
package com.chartboost.sdk.Model;

public class CBError {
	public enum CBImpressionError {
		SESSION_NOT_STARTED,
		INTERNET_UNAVAILABLE,
		NO_AD_FOUND
	}
	
	public enum CBClickError {
	}
}
