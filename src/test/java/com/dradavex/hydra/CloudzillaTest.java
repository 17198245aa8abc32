/*
 * Tests HydraSocial's path through the bound Facebook service. While the service is bound, login,
 * feed posts and the offer wall's balance go through it. Once it is stopped, posts go through the
 * SDK session instead, and when binding fails, calls take their unavailable branches. A Graph with
 * one signed-in user serves the Facebook calls, and results are read from its feed and from engine
 * and log lines.
 */
package com.dradavex.hydra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.cloudzilla.fb.FacebookService;
import com.facebook.Graph;
import com.facebook.Session;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class CloudzillaTest extends HydraTestCase {
	private Graph graph;
	private HydraSocial social;
	
	@Before
	@Override
	public void startGame() {
		graph = new Graph().addUser("100", "Ann", "Ann Lee", false).signIn("100");
		Graph.serve(graph);
		Session.setActiveSession(null);
		super.startGame();
		social = HydraSocial.getInstance();
	}
	
	@Test
	public void theBoundServicePostsAndReadsTheBalanceUntilStopped() throws Exception {
		FacebookService service = Robolectric.setupService(FacebookService.class);
		// Makes the bind intent for this package resolve to the binder of the service set up
		// above, so initCloudzilla binds the same instance the test later credits.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.cloudzilla.fb.FacebookService.BIND").setPackage(activity.getPackageName()),
				new ComponentName(activity, FacebookService.class), service.onBind(null));
		social.initCloudzilla();
		idle();
		social.facebookAuthorize();
		awaitEngine("HydraSocial.onFacebookDidLogin(" + social.facebookAccessToken() + ")");
		
		// "%name%" in the post's name is replaced by the signed-in user's first name.
		social.facebookPostToFeed("http://g/l", "http://g/p", "%name% won", "c", "d", "[]");
		JSONObject post = graph.feed("100").get(0);
		assertEquals("Ann won", post.getString("name"));
		assertTrue(engineLines().contains("HydraSocial.onFacebookPostComplete(" + post.getString("id") + ")"));
		
		// The offer wall's result with code 0 reads the balance
		service.earn("diamonds", 40);
		social.showCloudzillaOfferWall(7);
		ShadowActivity.IntentSenderRequest wall = shadowOf(activity).getLastIntentSenderRequest();
		shadowOf(activity).callOnActivityResult(wall.requestCode, 0, null);
		FacebookTest.awaitLog("TESTES", "new balance: 40");
		
		// Without the service the SDK session posts through its dialog
		social.stopCloudzilla();
		social.facebookPostToFeed("http://g/l", "http://g/p", "again", "c", "d", "[]");
		idle();
		// After stopCloudzilla the second post still lands, as the feed's second entry.
		assertEquals(2, graph.feed("100").size());
		awaitEngine("HydraSocial.onFacebookPostComplete(" + graph.feed("100").get(1).getString("id") + ")");
	}
	
	@Test
	public void anUnboundServiceTakesTheUnavailableBranches() {
		// No app on the device offers the service
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.cloudzilla.fb.FacebookService.BIND");
		social.initCloudzilla();
		FacebookTest.awaitLog("Hydra", "Failed to bind to Cloudzilla FacebookService");
		social.facebookPostToFeed("http://g/l", "http://g/p", "n", "c", "d", "[]");
		FacebookTest.awaitLog("Hydra", "Cloudzilla Facebook Service unavailable. Ignoring PostToFeed...");
		assertFalse(social.facebookSendRequest("Join", "lvl", "Come", true));
		social.facebookAuthorize();
		awaitEngine("HydraSocial.onFacebookDidNotLogin()");
		assertTrue(graph.feed("100").isEmpty());
	}
}
