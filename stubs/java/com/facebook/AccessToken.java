/*
 * Stand-in for the Facebook SDK 3 AccessToken: a token string with the permissions it carries.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class AccessToken {
	private final String mToken;
	private final Date mExpires;
	private final Date mLastRefresh;
	private final AccessTokenSource mSource;
	private final List<String> mPermissions;

	private AccessToken(String token, Date expires, Date lastRefresh, AccessTokenSource source, List<String> permissions) {
		mToken = token;
		mExpires = expires;
		mLastRefresh = lastRefresh;
		mSource = source;
		mPermissions = Collections.unmodifiableList(permissions == null ? new ArrayList<String>() : new ArrayList<String>(permissions));
	}

	/** A token got elsewhere (another login, a service); null dates mean "not known" */
	public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime,
			Date lastRefreshTime, AccessTokenSource accessTokenSource, List<String> permissions) {
		return new AccessToken(accessToken, expirationTime, lastRefreshTime, accessTokenSource, permissions);
	}

	public String getToken() {
		return mToken;
	}

	public List<String> getPermissions() {
		return mPermissions;
	}

	@Override
	public String toString() {
		return "{AccessToken token:" + mToken + " permissions:" + mPermissions + " source:" + mSource
				+ " expires:" + mExpires + " lastRefresh:" + mLastRefresh + "}";
	}
}
