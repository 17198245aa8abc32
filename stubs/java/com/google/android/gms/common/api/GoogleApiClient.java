/*
 * Stand-in for Google Play services' GoogleApiClient: connects to the games service stand-in
 * (GamesService) on the main thread and tells the callbacks how it went. It fails when the
 * services are missing, and asks for the sign-in screen while no player is signed in.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.GamesService;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context mContext;
		private final ConnectionCallbacks mCallbacks;
		private final OnConnectionFailedListener mFailedListener;
		private final List<Api> mApis = new ArrayList<Api>();

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			mContext = context;
			mCallbacks = callbacks;
			mFailedListener = failedListener;
		}

		public Builder addApi(Api api) {
			mApis.add(api);
			return this;
		}

		/**
		 * The scope is ignored in this stub, unlike Play services, where the builder adds it to
		 * the scopes the client asks the player for.
		 */
		public Builder addScope(Scope scope) {
			return this;
		}

		/**
		 * The gravity is ignored here, whereas in Play services it sets where the games popups
		 * appear on screen.
		 */
		public Builder setGravityForPopups(int gravity) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Context mContext;
	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private final List<Api> mApis;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mConnected;
	private boolean mConnecting;
	/** Counts connection attempts, so an attempt that a disconnect overtook is dropped */
	private int mAttempt;

	private GoogleApiClient(Builder builder) {
		mContext = builder.mContext;
		mCallbacks = builder.mCallbacks;
		mFailedListener = builder.mFailedListener;
		mApis = new ArrayList<Api>(builder.mApis);
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		return mConnecting;
	}

	/** Whether the client was built with the given service */
	public boolean hasApi(Api api) {
		return mApis.contains(api);
	}

	public void connect() {
		if (mConnected || mConnecting) {
			return;
		}
		mConnecting = true;
		final int attempt = ++mAttempt;
		mHandler.post(new Runnable() {
			public void run() {
				if (attempt != mAttempt || !mConnecting) {
					return;
				}
				mConnecting = false;
				int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
				if (status != ConnectionResult.SUCCESS) {
					mFailedListener.onConnectionFailed(new ConnectionResult(status, null));
				} else if (GamesService.getPlayer() == null) {
					Intent signIn = new Intent(GamesService.ACTION_SIGN_IN)
						.setPackage(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE)
						.putExtra(GamesService.EXTRA_GAME_PACKAGE, mContext.getPackageName());
					mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn));
				} else {
					mConnected = true;
					mCallbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		mConnected = false;
		mConnecting = false;
		mAttempt++;
	}

	public void reconnect() {
		disconnect();
		connect();
	}
}
