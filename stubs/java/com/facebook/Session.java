/*
 * Stand-in for the Facebook SDK 3 Session: moves through its states and tells its status callback
 * on the main looper. Opening for read (or asking for new permissions) starts Facebook's login
 * screen for a result; the host answers it, and onActivityResult gets the token from the served
 * Graph when the person went through (RESULT_OK), or fails the login when they backed out.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Session {
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;
	public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";
	static final String LOGIN_ACTIVITY = "com.facebook.LoginActivity";

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session sActiveSession;

	private final String mApplicationId;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private SessionState mState = SessionState.CREATED;
	private AccessToken mToken;
	private StatusCallback mCallback;
	private AuthorizationRequest mPendingRequest;

	/** The application id comes from Settings, else from the manifest's meta-data */
	public Session(Context context) {
		// Unlike the SDK, which throws when no application id is found and loads a cached token
		// here, this stub keeps a null id and always starts in CREATED.
		String applicationId = Settings.getApplicationId();
		if (applicationId == null) {
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				applicationId = info.metaData == null ? null : info.metaData.getString(APPLICATION_ID_PROPERTY);
			} catch (PackageManager.NameNotFoundException e) {
				applicationId = null;
			}
		}
		mApplicationId = applicationId;
	}

	public static synchronized Session getActiveSession() {
		return sActiveSession;
	}

	public static synchronized void setActiveSession(Session session) {
		sActiveSession = session;
	}

	/** A new active session that opens for read; with allowLoginUI false it stays created */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		// The SDK opens without the login UI only a session with a cached token and otherwise
		// returns null; this stub always sets and returns a new session.
		Session session = new Session(activity);
		setActiveSession(session);
		if (allowLoginUI) {
			session.openForRead(new OpenRequest(activity).setCallback(callback));
		}
		return session;
	}

	/** A new active session opened with a token got elsewhere; a missing token fails the login */
	public static Session openActiveSessionWithAccessToken(Context context, AccessToken accessToken, StatusCallback callback) {
		Session session = new Session(context);
		setActiveSession(session);
		synchronized (session) {
			session.mCallback = callback;
			if (accessToken == null || accessToken.getToken() == null) {
				session.setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("No access token to open the session with"));
			} else {
				session.mToken = accessToken;
				session.setState(SessionState.OPENED, null);
			}
		}
		return session;
	}

	public final synchronized SessionState getState() {
		return mState;
	}

	public final synchronized boolean isOpened() {
		return mState.isOpened();
	}

	public final synchronized boolean isClosed() {
		return mState.isClosed();
	}

	public final synchronized String getAccessToken() {
		return mToken == null ? null : mToken.getToken();
	}

	public final String getApplicationId() {
		return mApplicationId;
	}

	public final synchronized List<String> getPermissions() {
		return mToken == null ? Collections.<String>emptyList() : mToken.getPermissions();
	}

	public final synchronized void openForRead(OpenRequest openRequest) {
		if (mState != SessionState.CREATED) {
			throw new UnsupportedOperationException("Session: an attempt was made to open a session that is " + mState);
		}
		mCallback = openRequest.mCallback;
		authorize(openRequest);
		setState(SessionState.OPENING, null);
	}

	public final synchronized void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		if (!mState.isOpened()) {
			throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is " + mState);
		}
		authorize(newPermissionsRequest);
	}

	/** Takes the login screen's result; false when it is not this session's */
	public final synchronized boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		// currentActivity and data are ignored: the token comes from the served Graph, not from
		// the result Intent as in the SDK.
		AuthorizationRequest request = mPendingRequest;
		if (request == null || requestCode != request.mRequestCode) {
			return false;
		}
		mPendingRequest = null;
		boolean reauthorize = mState.isOpened();
		String token = null;
		Exception exception = new FacebookOperationCanceledException("Login cancelled");
		if (resultCode == Activity.RESULT_OK) {
			Set<String> permissions = new LinkedHashSet<String>(getPermissions());
			permissions.addAll(request.mPermissions);
			List<String> granted = new ArrayList<String>(permissions);
			token = Graph.served().logIn(mApplicationId, granted);
			exception = new FacebookException("Nobody signed in to Facebook");
			if (token != null) {
				mToken = AccessToken.createFromExistingAccessToken(token, null, null, AccessTokenSource.WEB_VIEW, granted);
				setState(reauthorize ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED, null);
				return true;
			}
		}
		// A failed new-permissions request leaves the session open
		setState(reauthorize ? mState : SessionState.CLOSED_LOGIN_FAILED, exception);
		return true;
	}

	public final synchronized void closeAndClearTokenInformation() {
		mToken = null;
		mPendingRequest = null;
		// The SDK also clears its token cache and cookies, and ends a session still opening in
		// CLOSED_LOGIN_FAILED; this stub always moves to CLOSED.
		setState(SessionState.CLOSED, null);
	}

	private void authorize(AuthorizationRequest request) {
		mPendingRequest = request;
		// By default the SDK tries the Facebook app's own login first; this stub always starts
		// LoginActivity.
		Intent intent = new Intent().setClassName(request.mActivity, LOGIN_ACTIVITY);
		intent.putExtra("client_id", mApplicationId);
		intent.putExtra("scope", TextUtils.join(",", request.mPermissions));
		request.mActivity.startActivityForResult(intent, request.mRequestCode);
	}

	private void setState(final SessionState state, final Exception exception) {
		mState = state;
		final StatusCallback callback = mCallback;
		if (callback != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, state, exception);
				}
			});
		}
	}

	@Override
	public String toString() {
		return "{Session state:" + mState + ", token:" + mToken + ", appId:" + mApplicationId + "}";
	}

	static class AuthorizationRequest {
		final Activity mActivity;
		/**
		 * Fixed here, while the SDK's requests let a caller set the code.
		 */
		final int mRequestCode = DEFAULT_AUTHORIZE_ACTIVITY_CODE;
		List<String> mPermissions = Collections.emptyList();

		AuthorizationRequest(Activity activity) {
			mActivity = activity;
		}
	}

	public static final class OpenRequest extends AuthorizationRequest {
		StatusCallback mCallback;

		public OpenRequest(Activity activity) {
			super(activity);
		}

		public final OpenRequest setPermissions(List<String> permissions) {
			mPermissions = new ArrayList<String>(permissions);
			return this;
		}

		public final OpenRequest setCallback(StatusCallback statusCallback) {
			mCallback = statusCallback;
			return this;
		}
	}

	public static final class NewPermissionsRequest extends AuthorizationRequest {
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			super(activity);
			mPermissions = new ArrayList<String>(permissions);
		}
	}
}
