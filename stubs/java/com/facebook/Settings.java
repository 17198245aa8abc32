/*
 * Stand-in for the Facebook SDK 3 Settings: the application id that new sessions use.
 */
package com.facebook;

public final class Settings {
	private static volatile String sApplicationId;

	public static void setApplicationId(String applicationId) {
		sApplicationId = applicationId;
	}

	public static String getApplicationId() {
		return sApplicationId;
	}
}
