/*
 * Checks that each device field BBBDeviceDataGrabber reports is URL-encoded, with spaces as "+"
 * and "/" or "&" as percent escapes, and that a field falls back to "unknown" when its value is
 * missing or cannot be read.
 */
package com.dradavex.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dradavex.hydra.HydraTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

public class BBBDeviceDataGrabberTest extends HydraTestCase {
	@Test
	public void fieldsComeUrlEncodedOrUnknown() {
		// Before any device id is set, the IMEI reads as "unknown".
		assertEquals("unknown", BBBDeviceDataGrabber.getIMEI());
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("35 0000/1");
		assertEquals("35+0000%2F1", BBBDeviceDataGrabber.getIMEI());
		// Taking away the phone-state permission turns the id that was set back into "unknown".
		shadowOf(tm).setReadPhoneStatePermission(false);
		assertEquals("unknown", BBBDeviceDataGrabber.getIMEI());
		
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a&b");
		assertEquals("a%26b", BBBDeviceDataGrabber.getAndroidID());
		ShadowBuild.setModel("Pad 7/XL");
		assertEquals("Pad+7%2FXL", BBBDeviceDataGrabber.getModel());
		// A null device name also yields "unknown".
		ShadowBuild.setDevice(null);
		assertEquals("unknown", BBBDeviceDataGrabber.getDevice());
	}
}
