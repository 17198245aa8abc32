/*
 * Adds a joystick to the application's InputManager before MyActivity starts, then feeds key and
 * motion events through the activity and reads HydraControllerListener's engine calls from the
 * log. The tests check that the pad is announced once by type and name, that buttons are mapped to
 * engine codes, that small stick values become zero, and that a profile saved for a device name is
 * used for that device. The shadow that names key codes lets profiles be looked up by names such
 * as "KEYCODE_BUTTON_B".
 */
package com.dradavex.hydra.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dradavex.hydra.HydraTestCase;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HydraControllerListenerTest extends HydraTestCase {
	/**
	 * Device id of the pad attached before every test; key and motion events carry it.
	 */
	private static final int PAD = 7;

	/** A joystick with the six axes, attached before the game starts */
	private static void attach(int id, String name) {
		InputDevice.Builder builder = new InputDevice.Builder().setId(id).setName(name)
				.setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
		for (int axis : new int[] {MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z,
				MotionEvent.AXIS_RZ, MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER}) {
			// Each axis ranges from -1 to 1 with flat, fuzz and resolution all 0.
			builder.addMotionRange(axis, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0);
		}
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(builder.build());
	}

	@Override
	public void startGame() {
		// Attached before super.startGame so the device is already there when the activity is set
		// up.
		attach(PAD, "Pad");
		super.startGame();
	}

	private void key(int device, int action, int code) {
		long now = SystemClock.uptimeMillis();
		// Carries the device id and the gamepad source so the activity sees the event as coming
		// from that pad; repeat count, meta state, scan code and flags are 0.
		activity.dispatchKeyEvent(new KeyEvent(now, now, action, code, 0, 0, device, 0, 0, InputDevice.SOURCE_GAMEPAD));
	}

	@Test
	public void thePadIsFoundOnce() {
		awaitEngine("HydraControllerListener.controllerType(2)");
		awaitEngine("HydraControllerListener.controllerName(Pad)");
		controller.pause().resume();
		idle();
		// Pausing and resuming must not announce the pad a second time.
		assertEquals(1, Collections.frequency(engineLines(), "HydraControllerListener.controllerName(Pad)"));
	}

	@Test
	public void buttonsAreMappedAndBackDownIsHeldBack() {
		key(PAD, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
		key(PAD, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A);
		key(PAD, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		key(PAD, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		awaitEngine("HydraControllerListener.keyDown(30)");
		awaitEngine("HydraControllerListener.keyUp(30)");
		awaitEngine("HydraControllerListener.keyUp(70)");
		// Back gives only keyUp(70), with no keyDown(70), and neither key reaches
		// HydraGame.sendMsgKey.
		assertFalse(engineLines().contains("HydraControllerListener.keyDown(70)"));
		assertFalse(engineLines().toString().contains("HydraGame.sendMsgKey"));
	}

	@Test
	public void sticksGetTheDeadZone() {
		MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
		coords[0].setAxisValue(MotionEvent.AXIS_X, 0.5f);
		coords[0].setAxisValue(MotionEvent.AXIS_Y, 0.05f);
		coords[0].setAxisValue(MotionEvent.AXIS_Z, -0.1f);
		coords[0].setAxisValue(MotionEvent.AXIS_RZ, -0.09f);
		coords[0].setAxisValue(MotionEvent.AXIS_RTRIGGER, 1f);
		long now = SystemClock.uptimeMillis();
		// One pointer, no meta or button state, precision 1 on both axes, device PAD, source
		// joystick, no flags.
		activity.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, properties, coords,
				0, 0, 1, 1, PAD, 0, InputDevice.SOURCE_JOYSTICK, 0));
		// Traced: X 0.5 and Z -0.1 pass, Y 0.05 and RZ -0.09 become 0, the left trigger was never
		// set and the right gives 1; the order is X, Y, Z, RZ, left trigger, right trigger.
		awaitEngine("HydraControllerListener.axisValue(0.5,0,-0.1,0,0,1)");
	}

	@Test
	public void aSavedUserProfileWinsOverTheBundledOne() {
		HydraControllerProfiles.Profile saved = new HydraControllerProfiles.Profile("second_pad");
		saved.setProfileHash(new HashMap<String, Integer>(Collections.singletonMap("KEYCODE_BUTTON_B", KeyEvent.KEYCODE_BUTTON_A)));
		saved.save();
		// A profile saved as "second_pad" is found by the device name "Second Pad".
		assertTrue(HydraControllerProfiles.getProfile("Second Pad").convertValue("KEYCODE_BUTTON_B") == KeyEvent.KEYCODE_BUTTON_A);

		attach(8, "Second Pad");
		key(8, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B);
		key(8, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
		awaitEngine("HydraControllerListener.keyDown(30)");
		// Attached after start: B maps to A's code 30 through the saved profile, and A, absent
		// from its map, gives 0.
		awaitEngine("HydraControllerListener.keyDown(0)");
	}
}
