package com.dradavex.hydra.controllers;

import android.view.KeyEvent;

import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyEvent;

/**
 * Gives KeyEvent.keyCodeToString the key names a device gives ("KEYCODE_BUTTON_A"), which the
 * controller profiles are keyed by; Robolectric alone has no native for it and gives the number.
 */
@Implements(KeyEvent.class)
public class ShadowKeyEventNames extends ShadowKeyEvent {
	@Implementation
	protected static String nativeKeyCodeToString(int keyCode) throws IllegalAccessException {
		for (Field field : KeyEvent.class.getFields()) {
			if (field.getName().startsWith("KEYCODE_") && field.getInt(null) == keyCode) {
				return field.getName().substring("KEYCODE_".length());
			}
		}
		return null;
	}
}
