/*
 * Drives BBBMediator through load, show and dismiss using a mediation table built in each test. It
 * checks the engine lines that result, which network a load falls to in rank order, and how
 * house-ad pages are queued one at a time. Back presses are sent through the activity or the
 * dialog, and the main looper is idled so posted work runs before each assertion.
 */
package com.dradavex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dradavex.hydra.HydraTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BBBMediatorTest extends HydraTestCase {
	/** A mediation table of one placement; networks are given as name, rank, type */
	private static String table(String placement, String... networks) {
		StringBuilder list = new StringBuilder();
		// Steps three at a time over the name, rank and type triples, so ("X", "100",
		// "interstitial") yields the single entry {"name":"X","rank":"100","type":"interstitial"}.
		for (int i = 0; i < networks.length; i += 3) {
			list.append(i > 0 ? "," : "").append("{\"name\":\"" + networks[i] + "\",\"rank\":\"" + networks[i + 1]
					+ "\",\"type\":\"" + networks[i + 2] + "\"}");
		}
		// Every table built here has uaid and mediationid set to 0 and a placement type of
		// "percent".
		return "{\"uaid\":0,\"mediationid\":0,\"mediation\":[{\"placement\":\"" + placement
				+ "\",\"type\":\"percent\",\"networks\":[" + list + "]}]}";
	}
	
	/**
	 * Sends both the down and the up event, so a back press that reaches the game appears as both
	 * sendMsgKeyDown(4) and sendMsgKeyUp(4), 4 being KEYCODE_BACK.
	 */
	private void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
	
	/**
	 * Reads the URL last loaded by the web view that fills the latest dialog; it expects that
	 * dialog's content view to hold a WebView as its first child.
	 */
	private static String shownUrl() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView view = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(view).getLastLoadedUrl();
	}
	
	@Test
	public void chartboostInterstitialIsLoadedShownAndDismissedByBack() {
		BBBMediator.init("me", table("level_end", "Chartboost", "100", "interstitial"));
		BBBMediator.load("level_end", "");
		awaitEngine("BBBMediator.onAdLoaded(level_end,Chartboost)");
		BBBMediator.show("level_end", "");
		awaitEngine("BBBMediator.onAdShown(level_end,Chartboost)");
		
		// While the ad is on screen, back dismisses it and is not passed on to the game.
		back();
		awaitEngine("BBBMediator.onAdDismissed(level_end,Chartboost)");
		assertFalse(engineLines().contains("HydraGame.sendMsgKeyDown(4)"));
		assertFalse(engineLines().contains("HydraGame.sendMsgKeyUp(4)"));
		// With no ad on screen the back key goes to the game.
		back();
		awaitEngine("HydraGame.sendMsgKeyDown(4)");
		awaitEngine("HydraGame.sendMsgKeyUp(4)");
		
		// A More Apps list closed by back is dismissed too
		BBBMediator.init("me", table("more", "Chartboost", "100", "list"));
		BBBMediator.load("more", "");
		awaitEngine("BBBMediator.onAdLoaded(more,Chartboost)");
		BBBMediator.show("more", "");
		awaitEngine("BBBMediator.onAdShown(more,Chartboost)");
		back();
		awaitEngine("BBBMediator.onAdDismissed(more,Chartboost)");
	}
	
	@Test
	public void failedOrUnknownNetworksFallToTheNextRanked() {
		// Fiksu has no switch, AppLovin is disabled, so the load goes to Chartboost before HouseAd.
		BBBMediator.init("me", table("a", "HouseAd", "5", "interstitial", "Fiksu", "90", "list",
				"Chartboost", "10", "interstitial", "AppLovin", "50", "list"));
		BBBMediator.load("a", "");
		awaitEngine("BBBMediator.onAdLoaded(a,Chartboost)");
		
		// Offline, Chartboost fails and the house ad ranked after it shows the page.
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		BBBMediator.init("me", table("b", "Chartboost", "2", "interstitial", "HouseAd", "1", "interstitial"));
		BBBMediator.load("b", "");
		// No load line is awaited here; idling lets the offline failure pass down to the house ad
		// before show is called.
		idle();
		BBBMediator.show("b", "http://127.0.0.1/b");
		idle();
		// The house ad shows the URL given to show, and because a lower-ranked network took over,
		// no load failure reaches the engine.
		assertEquals("http://127.0.0.1/b", shownUrl());
		assertFalse(engineLines().contains("BBBMediator.onAdLoadFailed(b)"));
		
		// With nothing ranked below it, the offline failure reaches the engine as onAdLoadFailed.
		BBBMediator.init("me", table("c", "Chartboost", "1", "interstitial"));
		BBBMediator.load("c", "");
		awaitEngine("BBBMediator.onAdLoadFailed(c)");
		
		// No table: the fallback one, whose networks have no adapter here.
		BBBMediator.init("me", null);
		BBBMediator.load("news_on_launch", "");
		awaitEngine("BBBMediator.onAdLoadFailed(news_on_launch)");
	}
	
	@Test
	public void houseAdsOpenOnePageAtATime() {
		// Idles first so any dialogs shown while the game started are counted in the baseline.
		idle();
		int before = ShadowDialog.getShownDialogs().size();
		BBBMediator.init("me", table("house", "HouseAd", "100", "interstitial"));
		BBBMediator.load("house", "");
		awaitEngine("BBBMediator.onAdLoaded(house,HouseAd)");
		BBBMediator.show("house", "http://127.0.0.1/one");
		// The second show comes while the first page is still open; only one dialog opens, and it
		// holds the first URL.
		BBBMediator.show("house", "http://127.0.0.1/two");
		awaitEngine("BBBMediator.onAdShown(house,HouseAd)");
		assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
		assertEquals("http://127.0.0.1/one", shownUrl());
		
		// Backing out of the first page dismisses it and then opens a new dialog with the queued
		// second URL.
		ShadowDialog.getLatestDialog().onBackPressed();
		awaitEngine("BBBMediator.onAdDismissed(house,HouseAd)");
		assertEquals(before + 2, ShadowDialog.getShownDialogs().size());
		assertEquals("http://127.0.0.1/two", shownUrl());
		// After the last queued page is closed, no further dialog opens.
		ShadowDialog.getLatestDialog().onBackPressed();
		idle();
		assertEquals(before + 2, ShadowDialog.getShownDialogs().size());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
