/*
 * Runs an HttpServer on localhost as the game server, points the code at it through system
 * properties, and registers for push through HydraSocial. Each request reaches the posts queue as
 * "METHOD body", and the tests compare it with the expected form and with the
 * "HydraSocialGooglePushNotifications" preferences: registration_id, appVersion and
 * onServerExpirationTimeMs. They cover a first registration, disabling, keeping a registration
 * that has not expired, registering again once it has, sending again after the server fails, and
 * showing a received message.
 */
package com.dradavex.hydra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PushNotificationsTest extends HydraTestCase {
	/**
	 * One week in milliseconds, 604,800,000; a new registration is expected to expire this far
	 * ahead.
	 */
	private static final long WEEK = 1000L * 60 * 60 * 24 * 7;
	/**
	 * Filled on the server's own thread, so a blocking queue is used.
	 */
	private final BlockingQueue<String> posts = new LinkedBlockingQueue<String>();
	private HttpServer server;
	/**
	 * Volatile because the handler reads it on the server's thread; while true every request gets
	 * a 500.
	 */
	private volatile boolean failing;

	@Before
	public void gameServer() throws Exception {
		// Port 0 lets the system pick a free port, which the authUrl property then reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/push/addAndroidDevice.php", (HttpExchange exchange) -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			posts.add(exchange.getRequestMethod() + " " + body.toString("UTF-8"));
			// The length of 1 matches the single byte written next.
			exchange.sendResponseHeaders(failing ? 500 : 200, 1);
			exchange.getResponseBody().write('1');
			exchange.close();
		});
		server.start();
		// The url and game id that the expected posts carry, "game=42" among them.
		System.setProperty("hydra.authUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		System.setProperty("hydra.gameId", "42");
		// Puts a package named com.google.android.gms on the device; restart repeats this after
		// starting again.
		installPlayServices();
	}

	@After
	public void stopServer() {
		server.stop(0);
		// Cleared so the properties do not carry over into other test classes in the same JVM.
		System.clearProperty("hydra.authUrl");
		System.clearProperty("hydra.gameId");
	}

	private void installPlayServices() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(activity.getPackageManager()).installPackage(gms);
	}

	private SharedPreferences store() {
		return activity.getSharedPreferences("HydraSocialGooglePushNotifications", Context.MODE_PRIVATE);
	}

	private String awaitPost() throws InterruptedException {
		// At most 500 rounds of idle, each sleeping 10 ms, so about five seconds before the null
		// check fails.
		for (int i = 0; i < 500 && posts.isEmpty(); i++) {
			idle();
		}
		String post = posts.poll();
		assertNotNull("nothing reached the game server", post);
		return post;
	}

	/** Starts the game again, as a new run does, and registers from there */
	private void restart() {
		stopGame();
		startGame();
		installPlayServices();
		// Registers again as a new start of the game would.
		HydraSocial.getInstance().initGooglePushNotifications("sender-1", "uuid 1");
	}

	@Test
	public void registersAndTellsTheGameServer() throws Exception {
		long before = System.currentTimeMillis();
		HydraSocial.getInstance().initGooglePushNotifications("sender-1", "uuid 1");
		String post = awaitPost();
		String id = store().getString("registration_id", "");
		assertTrue(id.startsWith("APA91"));
		// "uuid 1" is form-encoded as "uuid+1", and the key is the id that was just stored.
		assertEquals("POST key=" + id + "&id=uuid+1&game=42&sid=sender-1", post);
		assertEquals(1, store().getInt("appVersion", 0));
		long expiry = store().getLong("onServerExpirationTimeMs", 0);
		// The expiry lies between one week after the call started and one week after now.
		assertTrue(expiry >= before + WEEK && expiry <= System.currentTimeMillis() + WEEK);

		HydraSocialGooglePushNotifications.setGoogleNotificationsEnabled(false);
		// Disabling sends DISABLE in place of the key, with the same id, game and sender.
		assertEquals("POST key=DISABLE&id=uuid+1&game=42&sid=sender-1", awaitPost());
	}

	@Test
	public void registersAgainOnlyWhenExpired() throws Exception {
		HydraSocial.getInstance().initGooglePushNotifications("sender-1", "uuid 1");
		awaitPost();
		String id = store().getString("registration_id", "");

		// A registration still valid is kept, and the server is not told again
		restart();
		for (int i = 0; i < 20; i++) {
			idle();
		}
		// Twenty idles, about 200 ms, pass without any request.
		assertNull(posts.poll());

		store().edit().putString("registration_id", "stale").putLong("onServerExpirationTimeMs", System.currentTimeMillis() - 1).commit();
		restart();
		// The post carries the first id and not "stale", so the id was fetched again and not read
		// from the store.
		assertEquals("POST key=" + id + "&id=uuid+1&game=42&sid=sender-1", awaitPost());
		assertTrue(store().getLong("onServerExpirationTimeMs", 0) > System.currentTimeMillis());

		// A send the server fails is made again on the next start
		failing = true;
		HydraSocialGooglePushNotifications.setGoogleNotificationsEnabled(false);
		awaitPost();
		// Waits up to about five seconds for the expiry key to leave the store after the 500
		// answer.
		for (int i = 0; i < 500 && store().contains("onServerExpirationTimeMs"); i++) {
			idle();
		}
		failing = false;
		restart();
		// The next start sends the DISABLE that the server failed.
		assertEquals("POST key=DISABLE&id=uuid+1&game=42&sid=sender-1", awaitPost());
	}

	@Test
	public void postsAReceivedMessage() {
		// A broadcast without a message shows nothing
		new HydraSocialGooglePushNotifications().onReceive(activity, new Intent());
		new HydraSocialGooglePushNotifications().onReceive(activity, new Intent().putExtra("from", "sender-1"));
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Neither an empty broadcast nor one with only "from" posts notification 0.
		assertNull(shadowOf(notifications).getNotification(0));
		new HydraSocialGooglePushNotifications().onReceive(activity, new Intent().putExtra("message", "Your turn"));
		Notification shown = shadowOf(notifications).getNotification(0);
		assertNotNull(shown);
		// The "message" extra becomes the text of notification 0.
		assertEquals("Your turn", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
