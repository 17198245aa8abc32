package com.dradavex.ads;

import android.util.Log;

import java.util.Vector;

public class BBBHouseAd extends BBBNetwork {
	private final static String LOG_TAG = "BBBHouseAd";
	/**
	 * Pending URLs in order; the head is the one on screen.
	 */
	private Vector<String> urls;
	
	@Override
	public void initReal(String user) {
		Log.d(LOG_TAG, "init");
		urls = new Vector<String>();
	}

	@Override
	public void load(String param) {
		// A house ad needs no loading: it counts as loaded at once.
		Log.d(LOG_TAG, "load");
		BBBMediator.loadSucceeded(this, param);
	}

	@Override
	public void show(String param) {
		Log.d(LOG_TAG, "show");
		urls.add(param);
		// Only the first queued URL opens a web view; later ones wait for done().
		if(urls.size() == 1) {
			Log.d(LOG_TAG, "Loading URL");
			BBBWebView.showWebview(param, this);
		}
	}
	
	/**
	 * Called when the web view closes. It reports the shown URL dismissed, drops it and opens the
	 * next. On an empty queue, remove(0) throws.
	 */
	public void done(){
		Log.d(LOG_TAG, "BBBWebView Finished");
		BBBMediator.dismissed(this, urls.remove(0));
		if(urls.size() > 0){
			Log.d(LOG_TAG, "Loading URL");
			BBBWebView.showWebview(urls.get(0), this);
		}
	}
}
