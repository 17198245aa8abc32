/*
 * Tests HydraSocialGooglePlayServices against a GamesService seeded with two achievements, with a
 * package named com.google.android.gms installed before initGooglePlay runs. Each test resets the
 * shared static state first. It then signs in, either through the sign-in screen answered with a
 * result or silently when the activity restarts. It checks achievement progress and unlocks,
 * leaderboard scores, the screens started with their request codes, and how many times the login,
 * logout, refresh and achievement lines reach the engine.
 */
package com.dradavex.hydra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.google.android.gms.games.GamesService;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class GooglePlayTest extends HydraTestCase {
	/**
	 * Prefix shared by every engine line this class checks, such as
	 * "HydraSocialGooglePlayServices.onGooglePlayDidLogin()".
	 */
	private static final String GPS = "HydraSocialGooglePlayServices.";

	@Before
	public void playServices() {
		// The services' state is static and outlives a test
		HydraSocialGooglePlayServices.connected = false;
		HydraSocialGooglePlayServices.mInSignInFlow = false;
		HydraSocialGooglePlayServices.lbName = "";
		HydraSocialGooglePlayServices.mAchievements = null;
		GamesService.reset();
		// With these two entries getAchievement("first_win") reads 0.25 and "gold" counts as
		// unlocked, as signsInPlaysAndSignsOut asserts.
		GamesService.putAchievement("first_win", 1, 4);
		GamesService.putAchievement("gold", 2, 2);
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(activity.getPackageManager()).installPackage(gms);
		HydraSocial.getInstance().initGooglePlay();
	}

	/**
	 * Pops the next activity started for result and requires both its action and its request code,
	 * returning it so the test can answer it.
	 */
	private IntentForResult screen(String action, int requestCode) {
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		assertEquals(requestCode, started.requestCode);
		return started;
	}

	/**
	 * Counts matches rather than testing presence, because the same engine line can be sent more
	 * than once in one test.
	 */
	private static int count(String line) {
		return Collections.frequency(engineLines(), line);
	}

	/**
	 * Connects and idles so the sign-in screen is started, signs the player in and answers that
	 * screen with RESULT_OK, then waits for the login line and idles again so work posted after it
	 * also runs.
	 */
	private void signIn() {
		HydraSocialGooglePlayServices.connect();
		idle();
		IntentForResult signIn = screen(GamesService.ACTION_SIGN_IN, HydraSocialGooglePlayServices.REQUEST_SIGNIN);
		GamesService.signIn("player");
		shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
		awaitEngine(GPS + "onGooglePlayDidLogin()");
		idle();
	}

	@Test
	public void signsInPlaysAndSignsOut() {
		signIn();
		assertTrue(HydraSocialGooglePlayServices.isUnlocked("gold"));
		assertFalse(HydraSocialGooglePlayServices.isUnlocked("first_win"));
		assertEquals(0.25, HydraSocialGooglePlayServices.getAchievement("first_win"), 1e-9);
		HydraSocialGooglePlayServices.setAchievement("first_win", 100);
		awaitEngine(GPS + "onGooglePlayAchievement(first_win)");

		HydraSocial.getInstance().setGoogleLeaderboardName("board");
		// The score 99.9 is stored as 99, so the fraction is dropped rather than rounded up.
		HydraSocialGooglePlayServices.setLeaderboard(99.9);
		assertEquals(Long.valueOf(99), GamesService.getScore("board"));
		HydraSocialGooglePlayServices.showLeaderboard();
		IntentForResult board = screen(GamesService.ACTION_VIEW_LEADERBOARD, HydraSocialGooglePlayServices.REQUEST_LEADERBOARD);
		assertEquals("board", board.intent.getStringExtra(GamesService.EXTRA_LEADERBOARD_ID));
		HydraSocialGooglePlayServices.showAchievements();
		IntentForResult achievements = screen(GamesService.ACTION_VIEW_ACHIEVEMENTS, HydraSocialGooglePlayServices.REQUEST_ACHIEVEMENTS);
		// Snapshot taken before answering the achievements screen, because returning from it must
		// add exactly one refresh line.
		int refreshes = count(GPS + "onGooglePlayRefresh()");
		shadowOf(activity).receiveResult(achievements.intent, Activity.RESULT_OK, null);
		assertEquals(refreshes + 1, count(GPS + "onGooglePlayRefresh()"));

		HydraSocialGooglePlayServices.disconnect();
		awaitEngine(GPS + "onGooglePlayDidLogout()");
		assertNull(GamesService.getPlayer());
		assertFalse(HydraSocialGooglePlayServices.isConnected());
	}

	@Test
	public void signInThatIsRefusedOrSilentFiresNoLogin() {
		HydraSocialGooglePlayServices.connect();
		idle();
		IntentForResult refused = screen(GamesService.ACTION_SIGN_IN, HydraSocialGooglePlayServices.REQUEST_SIGNIN);
		// A cancelled sign-in screen leaves the client disconnected and sends no login line.
		shadowOf(activity).receiveResult(refused.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertFalse(HydraSocialGooglePlayServices.isConnected());
		assertEquals(0, count(GPS + "onGooglePlayDidLogin()"));

		// A player already signed in is connected silently when the activity starts again
		GamesService.signIn("player");
		// With a player already signed in, running the activity through pause, stop, restart and
		// resume connects without a sign-in screen and without a login line.
		controller.pause().stop().restart().resume();
		idle();
		idle();
		assertTrue(HydraSocialGooglePlayServices.isConnected());
		assertTrue(HydraSocialGooglePlayServices.isUnlocked("gold"));
		assertEquals(0, count(GPS + "onGooglePlayDidLogin()"));

		// Signed out elsewhere: the client is found unusable and dropped
		GamesService.signOut();
		assertFalse(HydraSocialGooglePlayServices.isConnected());
	}

	@Test
	public void unlocksAndScoresFollowTheirRules() {
		// "four" starts at 0 of 4 steps and "ten" at 2 of 10.
		GamesService.putAchievement("four", 0, 4);
		GamesService.putAchievement("ten", 2, 10);
		signIn();
		// A value under 100 increments to that percent of the steps as they are after the last set
		for (int percent = 25; percent <= 75; percent += 25) {
			// Setting 25, 50 and then 75 percent brings "four" to 3 of its 4 steps, which reads as
			// 0.75 and is not yet unlocked.
			HydraSocialGooglePlayServices.setAchievement("four", percent);
			idle();
		}
		assertEquals(0.75, HydraSocialGooglePlayServices.getAchievement("four"), 1e-9);
		assertFalse(HydraSocialGooglePlayServices.isUnlocked("four"));
		assertEquals(0, count(GPS + "onGooglePlayAchievement(four)"));
		// Exactly 100 percent unlocks the achievement and sends its engine line.
		HydraSocialGooglePlayServices.setAchievement("four", 100);
		awaitEngine(GPS + "onGooglePlayAchievement(four)");
		idle();
		assertTrue(HydraSocialGooglePlayServices.isUnlocked("four"));
		// A value past 100 unlocks
		HydraSocialGooglePlayServices.setAchievement("ten", 120);
		awaitEngine(GPS + "onGooglePlayAchievement(ten)");

		// Already unlocked, or unknown: no achievement reaches the engine
		HydraSocialGooglePlayServices.setAchievement("gold", 100);
		HydraSocialGooglePlayServices.setAchievement("missing", 100);
		idle();
		assertEquals(0, count(GPS + "onGooglePlayAchievement(gold)"));
		assertEquals(0, count(GPS + "onGooglePlayAchievement(missing)"));
		// An id the service does not know reads as -1.
		assertEquals(-1, HydraSocialGooglePlayServices.getAchievement("missing"), 0);

		// Without a leaderboard name nothing is submitted or shown
		HydraSocialGooglePlayServices.setLeaderboard(5);
		assertNull(GamesService.getScore(""));
		HydraSocialGooglePlayServices.showLeaderboard();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
