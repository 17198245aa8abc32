/*
 * Drives the text entry screen that HydraGame opens through showKeyboardEntry or
 * showPasswordEntry, and checks what reaches the engine log as sendMsgKeyboardEntryResult. Each
 * test first asks the game for an entry, then startEntry builds HydraTextEntryActivity from the
 * intent left on MyActivity, and the test then acts on its field. Submitting gives "(text,false)"
 * and cancelling gives "(,true)", and one result at most should come from each entry.
 */
package com.dradavex.hydra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class HydraTextEntryActivityTest extends HydraTestCase {
	/**
	 * Set by startEntry, so it is only usable after that call; the tests destroy it themselves.
	 */
	private ActivityController<HydraTextEntryActivity> entry;

	/** Starts the entry activity from the intent HydraGame started */
	private EditText startEntry() {
		// Takes the intent HydraGame started from MyActivity, and the component check fails the
		// test if something else was started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName(activity, HydraTextEntryActivity.class), intent.getComponent());
		entry = Robolectric.buildActivity(HydraTextEntryActivity.class, intent).setup();
		ViewGroup content = entry.get().findViewById(android.R.id.content);
		// The field is the first child of the first child of the content view, so a change to that
		// layout breaks this cast.
		return (EditText) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	private void pressBack() {
		// Both the down and the up are dispatched, as a device sends them, so handling on either
		// one is exercised.
		entry.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		entry.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void validTextReachesTheEngine() {
		activity.mGame.showKeyboardEntry("Name", "abc", true, 2, 8, true);
		EditText text = startEntry();
		// The keyboard is told the field takes text
		EditorInfo info = new EditorInfo();
		// Fills info with the input type the field reports to the keyboard.
		text.onCreateInputConnection(info);
		assertEquals(InputType.TYPE_CLASS_TEXT, info.inputType & InputType.TYPE_MASK_CLASS);
		// Submits as the keyboard's done key would.
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		awaitEngine("HydraGame.sendMsgKeyboardEntryResult(abc,false)");
		entry.destroy();
		idle();
		// Destroying the screen after a submit must not add a cancelled result.
		assertFalse(engineLines().contains("HydraGame.sendMsgKeyboardEntryResult(,true)"));
	}

	@Test
	public void rotationKeepsThePromptAndSendsOneResult() {
		activity.mGame.showKeyboardEntry("Name", "abc", true, 2, 8, true);
		EditText text = startEntry();
		// A copy of the current configuration turned to landscape, with width and height swapped.
		Configuration turned = new Configuration(entry.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		turned.screenWidthDp = turned.screenHeightDp;
		turned.screenHeightDp = entry.get().getResources().getConfiguration().screenWidthDp;
		entry.configurationChange(turned);
		idle();
		// The configuration change alone sends no result of either kind.
		assertFalse(engineLines().toString().contains("KeyboardEntryResult"));

		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		awaitEngine("HydraGame.sendMsgKeyboardEntryResult(abc,false)");
		entry.destroy();
		idle();
		// After rotation, submit and destroy, "abc" reaches the engine exactly once.
		assertEquals(1, Collections.frequency(engineLines(), "HydraGame.sendMsgKeyboardEntryResult(abc,false)"));
	}

	@Test
	public void shortTextShowsTheMessageAndBackCancels() {
		activity.mGame.showPasswordEntry("Pin", "ab", "Too short", true, 4, 8, false);
		EditText text = startEntry();
		// "ab" with 4 as the fourth argument brings up the dialog with "Too short" and sends no
		// result.
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertEquals("Too short", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(engineLines().toString().contains("KeyboardEntryResult"));

		pressBack();
		assertTrue(entry.get().isFinishing());
		entry.destroy();
		// Back finishes the screen and destroying it then sends the empty, cancelled result.
		awaitEngine("HydraGame.sendMsgKeyboardEntryResult(,true)");
	}

	@Test
	public void backIsRefusedWithoutCancelAndLimitCharsDropsOtherInput() {
		activity.mGame.showKeyboardEntry("Name", "abc", false, -1, -1, true);
		EditText text = startEntry();
		pressBack();
		entry.get().onBackPressed();
		// With false as the third argument, neither the back key events nor onBackPressed finishes
		// the screen.
		assertFalse(entry.get().isFinishing());

		text.getText().append("dé");
		text.getText().append("d");
		// From "abc", appending "dé" and then "d" must end as "abcd": one d is added in all and é
		// never lands.
		assertEquals("abcd", text.getText().toString());
	}
}
