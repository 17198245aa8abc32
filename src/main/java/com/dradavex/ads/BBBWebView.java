package com.dradavex.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a house ad's page full screen over the game, reported shown to the mediator. The back key
 * closes it, and the ad hears done() when it has closed.
 */
public class BBBWebView {
	private final static String LOG_TAG = "BBBWebView";
	
	public static void showWebview(final String url, final BBBHouseAd ad) {
		final Activity activity = BBBAds.getActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Log.d(LOG_TAG, "showWebview " + url);
				WebView view = new WebView(activity);
				// Links open in the same view, not in a browser.
				view.setWebViewClient(new WebViewClient());
				view.loadUrl(url);
				
				Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
				dialog.setContentView(view);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface d) {
						Log.d(LOG_TAG, "closed " + url);
						ad.done();
					}
				});
				dialog.show();
				BBBMediator.showSucceeded(ad, url);
			}
		});
	}
}
