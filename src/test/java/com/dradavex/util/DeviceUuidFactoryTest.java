/*
 * Checks that the UUID and OpenUDID given by HydraGame stay the same across calls, and across a
 * restart with the static uuid cleared. It also checks that getValidAndroidId and getValidDeviceId
 * reject some values, so that the factory builds a device-type UUID from the phone's device id.
 */
package com.dradavex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dradavex.hydra.HydraGame;
import com.dradavex.hydra.HydraTestCase;
import com.dradavex.hydra.MyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DeviceUuidFactoryTest extends HydraTestCase {
	@Test
	public void uuidAndOpenUdidStayAcrossCallsAndStarts() {
		// Cleared first so that no value from an earlier test carries over through the static
		// field.
		DeviceUuidFactory.uuid = null;
		HydraGame game = HydraGame.GetInstance();
		String uuid = game.getUUID();
		String openUdid = game.getOpenUDID();
		assertEquals(uuid, game.getUUID());
		assertFalse(openUdid.isEmpty());
		assertEquals(openUdid, game.getOpenUDID());

		// A second start in a new process: only what was stored carries over.
		controller.pause().stop().destroy();
		DeviceUuidFactory.uuid = null;
		controller = Robolectric.buildActivity(MyActivity.class).setup();
		activity = controller.get();
		game = HydraGame.GetInstance();
		assertEquals(uuid, game.getUUID());
		assertEquals(openUdid, game.getOpenUDID());
	}

	@Test
	public void bogusAndShortIdsFallThroughToTheNextSource() {
		Context context = activity.getApplicationContext();
		// This value and the 14-character one below must both give null.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774D56D682E549C");
		assertNull(DeviceUuidFactory.getValidAndroidId(context));
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "12345678901234");
		assertNull(DeviceUuidFactory.getValidAndroidId(context));

		// The permission is granted so the device id can be read at all; this 16-character value
		// is still rejected.
		shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId("fcfeb9556af27069");
		assertNull(DeviceUuidFactory.getValidDeviceId(context));
		shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");

		DeviceUuidFactory.uuid = null;
		// The stored preferences are cleared along with the cache, so the new factory can't reuse
		// a saved UUID and has to derive one.
		context.getSharedPreferences(DeviceUuidFactory.PREFS_FILE, 0).edit().clear().commit();
		DeviceUuidFactory factory = new DeviceUuidFactory(context);
		assertEquals("device", factory.getDeviceUuidType());
		// The Android ID is rejected, so the 15-digit device id is used, and the expected UUID is
		// the name-based (MD5) UUID of its bytes.
		assertEquals(java.util.UUID.nameUUIDFromBytes("356938035643809".getBytes()), factory.getDeviceUuid());
	}
}
