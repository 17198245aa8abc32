/*
 * Stand-in for the Facebook SDK 3 AccessTokenSource: where a token came from. The stand-in's
 * login screen is a web view, like Cloudzilla's.
 */
package com.facebook;

public enum AccessTokenSource {
	WEB_VIEW
}
