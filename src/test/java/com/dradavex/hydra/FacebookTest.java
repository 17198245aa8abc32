/*
 * Tests HydraSocial's Facebook flow against a Graph of one signed-in user with four friends, three
 * of them added with the flag set to true. A login is completed by returning a result for the
 * login activity that the session starts. Engine and log lines are awaited by loops that idle the
 * main looper. The tests cover login and logout, a cancelled login, friend ids, feed posts with
 * name substitution, app requests and their toasts, and raw graph calls.
 */
package com.dradavex.hydra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Graph;
import com.facebook.Session;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class FacebookTest extends HydraTestCase {
	private Graph graph;
	private HydraSocial social;
	
	@Before
	@Override
	public void startGame() {
		// Only the friends added with true (1, 2 and 3) are later reported by
		// onFacebookFriendsReadyToSync; 4 is added with false and is left out.
		graph = new Graph().addUser("100", "Ann", "Ann Lee", false).addUser("1", "Bo", "Bo", true)
				.addUser("2", "Cy", "Cy", true).addUser("3", "Di", "Di", true).addUser("4", "Ed", "Ed", false)
				.addFriends("100", "1", "2", "3", "4").signIn("100");
		Graph.serve(graph);
		Session.setActiveSession(null);
		super.startGame();
		social = HydraSocial.getInstance();
		// The app id 4242 comes back as the last argument of onFacebookReadyToAuth.
		social.facebookInitWithAppID("4242");
	}
	
	/** Answers Facebook's login screen; the result comes back through MyActivity.onActivityResult */
	private void answerLogin(int resultCode) {
		// Takes the next activity started for result, which must be the SDK's LoginActivity, and
		// returns the given result code for it.
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.facebook.LoginActivity", login.intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(login.intent, resultCode, new Intent());
	}
	
	/**
	 * Asks for two permissions, accepts the login screen, then waits for the engine's login line
	 * carrying the token the session now holds.
	 */
	private String logIn() {
		social.facebookAuthorize("email, user_friends");
		answerLogin(Activity.RESULT_OK);
		String token = social.facebookAccessToken();
		awaitEngine("HydraSocial.onFacebookDidLogin(" + token + ")");
		return token;
	}
	
	/** Runs the main looper until a line with that part is logged under the tag */
	static void awaitLog(String tag, String part) {
		// Gives up after five seconds of wall time and fails the test rather than looping forever.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
				if (item.msg.contains(part)) {
					return;
				}
			}
			// Each pass idles the looper so posted callbacks can run and write their logs.
			idle();
		}
		fail("No " + tag + " log with " + part);
	}
	
	@Test
	public void loginReachesTheEngineAndLogoutToo() {
		String token = logIn();
		// onFacebookReadyToAuth, carrying the uid, token and app id in that order, must be the
		// engine line just before onFacebookDidLogin.
		assertEquals(engineLines().indexOf("HydraSocial.onFacebookDidLogin(" + token + ")") - 1,
				engineLines().indexOf("HydraSocial.onFacebookReadyToAuth(100," + token + ",4242)"));
		assertEquals("100", social.facebookUid());
		assertEquals("Ann", social.facebookFirstName());
		assertEquals("Ann Lee", social.facebookFullName());
		assertEquals(Arrays.asList("email", "user_friends"), social.getFacebookSession().getPermissions());
		
		social.facebookLogout();
		awaitEngine("HydraSocial.onFacebookDidLogout()");
		assertFalse(social.facebookIsSessionValid());
		
		// A sign-in after the logout is granted the permissions asked
		ShadowLog.clear();
		logIn();
		assertEquals(Arrays.asList("email", "user_friends"), social.getFacebookSession().getPermissions());
	}
	
	@Test
	public void aCancelledLoginFailsAndALaterOneOpensANewSession() {
		social.facebookAuthorize();
		answerLogin(Activity.RESULT_CANCELED);
		awaitEngine("HydraSocial.onFacebookDidNotLogin()");
		assertFalse(social.facebookSendRequest("Join", "lvl", "Come", true));
		// Dialogs wait for an opened session
		social.facebookSendAppRequest("Join", "Come");
		social.facebookPostToFeed("http://g/l", "http://g/p", "n", "c", "d", "[]");
		idle();
		assertTrue(graph.feed("100").isEmpty());
		
		// The closed session is replaced, so the next authorize opens another
		logIn();
		assertEquals("Ann", social.facebookFirstName());
		assertEquals(Arrays.asList("email", "user_friends"), social.getFacebookSession().getPermissions());
	}
	
	@Test
	public void friendsFeedRequestsAndGraphCallsReachFacebook() throws Exception {
		logIn();
		social.facebookRequestFriendIds();
		awaitEngine("HydraSocial.onFacebookFriendsReadyToSync(100,1,2,3)");
		
		// Each "%name%" in the name, caption and description becomes the user's first name, while
		// the link is kept as given.
		social.facebookPostToFeed("http://g/l", "http://g/p", "%name% won", "for %name%", "%name%!", "[]");
		idle();
		JSONObject post = graph.feed("100").get(0);
		assertEquals("Ann won", post.getString("name"));
		assertEquals("for Ann", post.getString("caption"));
		assertEquals("Ann!", post.getString("description"));
		assertEquals("http://g/l", post.getString("link"));
		awaitEngine("HydraSocial.onFacebookPostComplete(" + post.getString("id") + ")");
		
		assertTrue(social.facebookSendRequest("Join", "lvl", "Come", true));
		idle();
		assertEquals("Request sent", ShadowToast.getTextOfLatestToast());
		// The next request dialog is closed without sending, which shows "Request cancelled".
		graph.answer(Graph.Answer.CLOSE);
		social.facebookSendRequest("Join", "", null, true);
		idle();
		assertEquals("Request cancelled", ShadowToast.getTextOfLatestToast());
		// Clearing the toasts makes the next check see a toast from the skipped request rather
		// than the one from the closed dialog.
		ShadowToast.reset();
		graph.answer(Graph.Answer.SKIP);
		social.facebookSendRequest("Join", "", null, true);
		idle();
		assertEquals("Request cancelled", ShadowToast.getTextOfLatestToast());
		
		// The achievement is posted; the graph call takes the method and the URL's path and query
		social.facebookPostAchievement("http://g/ach1");
		// The achievement post is confirmed by its response being logged with code 200.
		awaitLog("Hydra", "achievementRequest response:{Response:  responseCode: 200");
		social.facebookGraphRequest("https://graph.facebook.com/me/achievements?achievement=ach2", "POST");
		awaitLog("Hydra", "graphRequest response:{Response:  responseCode: 200, graphObject: {\"id\"");
		// The GET lists both achievements: the one posted by its URL and the one posted through
		// the query string.
		social.facebookGraphRequest("https://graph.facebook.com/me/achievements?limit=5", "GET");
		awaitLog("Hydra", "ach1");
		awaitLog("Hydra", "\"achievement\":\"ach2\"");
		// An FQL query passed in the URL's query string returns the user's full name.
		social.facebookGraphRequest("https://graph.facebook.com/fql?q=select+name+from+user+where+uid%3Dme()", "GET");
		awaitLog("Hydra", "{\"data\":[{\"name\":\"Ann Lee\"}]}");
	}
}
