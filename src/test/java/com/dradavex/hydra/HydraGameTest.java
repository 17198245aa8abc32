/*
 * Tests HydraGame helpers on the running activity: an MD5 hex digest, a secure storage round trip,
 * links that open either a mail chooser or a viewer, and popups whose button answers reach the
 * engine. It also checks that a blocking popup is released when the activity pauses, and that key
 * events are forwarded to the engine as key codes.
 */
package com.dradavex.hydra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import java.util.Hashtable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HydraGameTest extends HydraTestCase {
	@Test
	public void md5OfAKnownString() {
		// md5 returns the digest as 32 lowercase hex digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", HydraGame.md5("abc"));
	}

	@Test
	public void secureStorageReadsBackWhatWasWrittenLast() {
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put("user", "ann");
		ht.put("token", "t1");
		activity.mGame.writeSecureStorage("vault", ht);
		ht.clear();
		ht.put("user", "bob");
		activity.mGame.writeSecureStorage("vault", ht);

		// The stale entry put here beforehand must be gone after the read, so reading replaces the
		// map's contents. The expected map holds only the second write, so writing twice to
		// "vault" replaces the first write instead of merging with it.
		Hashtable<String, String> read = new Hashtable<String, String>();
		read.put("stale", "x");
		activity.mGame.readSecureStorage("vault", read);
		assertEquals(ht, read);
	}

	@Test
	public void linksStartMailOrTheViewer() {
		// The mailto URL is split into its parts: the decoded address goes into EXTRA_EMAIL, and
		// the subject and body are decoded, with "%20" and "+" both becoming spaces, before being
		// wrapped in ACTION_SEND inside a chooser.
		activity.mGame.launchWebPage("mailto:ann%40example.com?subject=Hello%20there&body=See+you%21");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"ann@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hello there", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("See you!", mail.getStringExtra(Intent.EXTRA_TEXT));

		// Any other URL is opened with ACTION_VIEW on the same URI.
		activity.mGame.launchWebPage("http://example.com/a?b=c");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.com/a?b=c"), view.getData());
	}

	@Test
	public void popupAnswersReachTheEngine() {
		// Idling lets the dialog be built on the main thread before its button is clicked.
		activity.mGame.showPopup("Quit?", true);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitEngine("HydraGame.sendMsgPopupTextResult(true)");

		activity.mGame.showPopup("Quit?", true);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		awaitEngine("HydraGame.sendMsgPopupTextResult(false)");
	}

	@Test
	public void aBlockingPopupIsReleasedByPause() throws Exception {
		ShadowAlertDialog.reset();
		// showPopupBlocking holds its caller, so it runs on its own thread while the test idles
		// the main looper until the dialog appears.
		Thread caller = new Thread(new Runnable() {
			public void run() {
				activity.mGame.showPopupBlocking("Wait", false, true);
			}
		});
		caller.start();
		while (ShadowAlertDialog.getLatestAlertDialog() == null) {
			idle();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Pausing must both close the dialog and release the waiting caller; the join waits at
		// most five seconds before isAlive is checked.
		controller.pause();
		caller.join(5000);
		assertFalse(caller.isAlive());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void keysReachTheEngine() {
		// KEYCODE_A has the value 29, the number the engine receives for both the down and the up
		// event.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		awaitEngine("HydraGame.sendMsgKeyDown(29)");
		awaitEngine("HydraGame.sendMsgKeyUp(29)");
	}
}
