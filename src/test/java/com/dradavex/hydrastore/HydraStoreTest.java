/*
 * Makes an RSA key, stores its Base64 public key across three entries of the "store.google"
 * preferences, binds a billing service of its own through StoreManagerTest.bindBilling and only
 * then starts the game. A purchase either goes through the flow that pay answers, or is listed by
 * getPurchases from the owned and signatures lists. The tests check which purchases reach
 * HydraStore.onValidatePurchase, in what turn, and which purchase tokens are consumed.
 */
package com.dradavex.hydrastore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.dradavex.hydra.HydraTestCase;
import com.dradavex.store.StoreManagerTest;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

/** The store with a billing service that this test switches to paid, signing with its own key */
public class HydraStoreTest extends HydraTestCase {
	/**
	 * Made anew in every startGame, so signatures from one test do not hold in another.
	 */
	KeyPair keys;
	/**
	 * Index i of signatures is the signature of index i of owned; getPurchases hands out copies of
	 * both.
	 */
	final ArrayList<String> owned = new ArrayList<String>();
	final ArrayList<String> signatures = new ArrayList<String>();
	/**
	 * Synchronized so that adds from consumePurchase, whatever thread it is called on, are seen
	 * whole by the test.
	 */
	final List<String> consumed = Collections.synchronizedList(new ArrayList<String>());
	
	/** The paid store: it owns what the test put in owned, and consumes by token */
	final IInAppBillingService.Stub paid = new IInAppBillingService.Stub() {
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			// 0 is the billing API's OK code; every version and type is answered with it.
			return 0;
		}
		
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
			Bundle answer = new Bundle();
			// The sku and payload ride on the screen's intent so pay can build the purchase data
			// from them.
			Intent screen = new Intent("test.paid.screen").putExtra("sku", sku).putExtra("payload", payload);
			// Request code 0 with UPDATE_CURRENT, so a second buy refreshes the same pending
			// intent's extras.
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, screen,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
			return answer;
		}
		
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle answer = new Bundle();
			// The continuation token is ignored: the whole list comes in one answer.
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned));
			answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
			return answer;
		}
		
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			// Records the token and always reports OK.
			consumed.add(purchaseToken);
			return 0;
		}
	};
	
	@Override
	public void startGame() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keys = generator.generateKeyPair();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
		// The key is split at characters 40 and 100: "v" holds 0 to 39, "3" holds 40 to 99, "b"
		// the rest.
		RuntimeEnvironment.getApplication().getSharedPreferences("store.google", 0).edit().putString("v", key.substring(0, 40))
				.putString("3", key.substring(40, 100)).putString("b", key.substring(100)).commit();
		// Bound before super.startGame so the service is in place when the activity starts its
		// store.
		StoreManagerTest.bindBilling(paid);
		super.startGame();
		// Lets the work that starting posted to the main looper run.
		idle();
	}
	
	static String json(String sku, String payload, String token) {
		// orderId and purchaseToken are both the token; purchaseState 0.
		return "{\"orderId\":\"" + token + "\",\"productId\":\"" + sku + "\",\"purchaseState\":0,\"developerPayload\":\"" + payload
				+ "\",\"purchaseToken\":\"" + token + "\"}";
	}
	
	/** The test key's signature of the data, or of other data when it should not hold */
	String sign(String data, boolean good) {
		try {
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(keys.getPrivate());
			// A bad signature is a real signature by the test key, made over the data plus a
			// trailing space.
			signer.update((good ? data : data + " ").getBytes("UTF-8"));
			return Base64.getEncoder().encodeToString(signer.sign());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
	
	/** The paid screen's answer to the purchase flow */
	void pay(boolean signed) {
		// The request MyActivity made to start the buy intent; its request code is used to answer
		// it.
		IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		Intent screen = shadowOf(activity).getNextStartedActivity();
		String data = json(screen.getStringExtra("sku"), screen.getStringExtra("payload"), "token-flow");
		// RESPONSE_CODE 0 with the purchase data and the signature, good or bad.
		shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", sign(data, signed)));
	}
	
	/** Runs the main looper until the purchases native code was handed are all consumed */
	static void awaitConsumed(HydraStore store) {
		long end = System.currentTimeMillis() + 5000;
		// Gives up silently after five seconds; the assertion that follows then fails instead.
		while (!store.mManager.mPurchases.isEmpty() && System.currentTimeMillis() < end) {
			idle();
		}
	}
	
	List<String> validated() {
		List<String> lines = new ArrayList<String>();
		for (String line : engineLines()) {
			if (line.startsWith("HydraStore.onValidatePurchase")) {
				lines.add(line);
			}
		}
		return lines;
	}
	
	@Test
	public void paidPurchaseIsValidatedOnlyWhenSigned() {
		HydraStore store = HydraStore.getInstance();
		store.setPayload("player1");
		store.requestPurchase("gems");
		pay(false);
		idle();
		// An unsigned purchase is never validated.
		assertEquals(0, validated().size());
		
		store.requestPurchase("gems");
		pay(true);
		awaitEngine("HydraStore.onValidatePurchase(gems)");
		store.consumePurchase(store.mManager.mPurchases.getFirst());
		awaitConsumed(store);
		// Only the token of the signed flow purchase was consumed.
		assertEquals("[token-flow]", consumed.toString());
	}
	
	@Test
	public void checkedPurchasesWaitTheirTurn() {
		// sku, payload, signature holds
		Object[][] items = { { "gems", "player1", true }, { "coins", "player1", false }, { "gold", "player2", true },
				{ "lives", "player1", true } };
		for (Object[] item : items) {
			String data = json((String) item[0], (String) item[1], "token-" + item[0]);
			owned.add(data);
			signatures.add(sign(data, (Boolean) item[2]));
		}
		HydraStore store = HydraStore.getInstance();
		store.setPayload("player1");
		store.checkPurchases();
		awaitEngine("HydraStore.onValidatePurchase(gems)");
		// Only gems is validated at first, although lives also holds.
		assertEquals(1, validated().size());
		
		store.consumePurchase(store.mManager.mPurchases.getFirst());
		// Consuming gems lets lives through; coins and gold are never validated.
		awaitEngine("HydraStore.onValidatePurchase(lives)");
		store.consumePurchase(store.mManager.mPurchases.getFirst());
		awaitConsumed(store);
		assertEquals("[token-gems, token-lives]", consumed.toString());
		// Exactly gems and lives were validated and consumed, in that order.
		assertEquals(2, validated().size());
	}
}
