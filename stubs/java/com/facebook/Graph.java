/*
 * Stand-in for Facebook's servers (no part of the SDK): the graph that the stand-in SDK and the
 * Cloudzilla stand-in service talk to. A run or a test builds one (its users and friends, who signs
 * in on this device, what that person does in dialogs) and hands it over with serve(); until then
 * an empty graph answers, where nobody can sign in.
 */
package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Graph {
	/** What the person does in a dialog: sends it, presses its Cancel button, or closes it */
	public enum Answer { SEND, SKIP, CLOSE }

	private static Graph sServed = new Graph();

	private final Map<String, JSONObject> mUsers = new LinkedHashMap<String, JSONObject>();
	private final Map<String, Set<String>> mFriends = new LinkedHashMap<String, Set<String>>();
	private final Map<String, JSONObject> mTokens = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> mObjects = new LinkedHashMap<String, JSONObject>();
	private String mPerson;
	private Answer mAnswer = Answer.SEND;
	private int mNextId = 1;

	public static synchronized void serve(Graph graph) {
		sServed = graph;
	}

	public static synchronized Graph served() {
		return sServed;
	}

	// What a run or a test sets up ---------------------------------------------------

	public synchronized Graph addUser(String id, String firstName, String name, boolean usesApp) {
		try {
			JSONObject user = new JSONObject();
			user.put("id", id);
			user.put("first_name", firstName);
			user.put("name", name);
			user.put("is_app_user", usesApp ? 1 : 0);
			mUsers.put(id, user);
			mFriends.put(id, new LinkedHashSet<String>());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return this;
	}

	/** Friendship goes both ways */
	public synchronized Graph addFriends(String id, String... friendIds) {
		for (String friendId : friendIds) {
			mFriends.get(id).add(friendId);
			mFriends.get(friendId).add(id);
		}
		return this;
	}

	/** The person who signs in on this device; null for nobody */
	public synchronized Graph signIn(String id) {
		mPerson = id;
		return this;
	}

	public synchronized Graph answer(Answer answer) {
		mAnswer = answer;
		return this;
	}

	/** The posts made to a user's feed, oldest first */
	public synchronized List<JSONObject> feed(String id) {
		List<JSONObject> posts = new ArrayList<JSONObject>();
		for (JSONObject object : mObjects.values()) {
			if ("feed".equals(object.optString("type")) && id.equals(object.optString("from"))) {
				posts.add(object);
			}
		}
		return posts;
	}

	// What the login screen, the Graph API and the dialogs do --------------------------

	/** The login screen: the person signed in grants the permissions; null when nobody can sign in */
	public synchronized String logIn(String appId, List<String> permissions) {
		if (mPerson == null || !mUsers.containsKey(mPerson)) {
			return null;
		}
		try {
			String token = UUID.randomUUID().toString().replace("-", "");
			JSONObject grant = new JSONObject();
			grant.put("user", mPerson);
			grant.put("app_id", appId);
			grant.put("permissions", new JSONArray(permissions));
			mTokens.put(token, grant);
			mUsers.get(mPerson).put("is_app_user", 1);
			return token;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The permissions a token carries, empty for an unknown token */
	public synchronized List<String> permissions(String token) {
		List<String> permissions = new ArrayList<String>();
		JSONArray granted = mTokens.containsKey(token) ? mTokens.get(token).optJSONArray("permissions") : null;
		for (int i = 0; granted != null && i < granted.length(); ++i) {
			permissions.add(granted.optString(i));
		}
		return permissions;
	}

	/** The Graph API: the body of the answer, with "error" when the call fails */
	public synchronized JSONObject call(String token, String path, Bundle params, HttpMethod method) {
		try {
			String me = mTokens.containsKey(token) ? mTokens.get(token).getString("user") : null;
			if (me == null) {
				return error("OAuthException", "Invalid OAuth access token.");
			} else if (method == HttpMethod.DELETE) {
				return error("GraphMethodException", "Unsupported " + method + " request to " + path);
			}
			String[] parts = path.replaceAll("^/+|/+$", "").split("/");
			String id = parts[0].equals("me") ? me : parts[0];
			if (parts.length == 1 && id.equals("fql")) {
				return fql(me, params.getString("q", ""));
			} else if (parts.length == 1 && mObjects.containsKey(id)) {
				return mObjects.get(id);
			} else if (parts.length == 1 && mUsers.containsKey(id)) {
				return mUsers.get(id);
			} else if (parts.length == 2 && mUsers.containsKey(id)) {
				String type = parts[1];
				if (method == HttpMethod.POST) {
					if (!id.equals(me)) {
						return error("OAuthException", "A user can only post for themselves.");
					}
					return new JSONObject().put("id", store(type, me, params).getString("id"));
				}
				JSONArray data = new JSONArray();
				if (type.equals("friends")) {
					for (String friend : mFriends.get(id)) {
						data.put(mUsers.get(friend));
					}
				} else {
					for (JSONObject object : mObjects.values()) {
						if (type.equals(object.optString("type")) && id.equals(object.optString("from"))) {
							data.put(object);
						}
					}
				}
				return new JSONObject().put("data", data);
			}
			return error("GraphMethodException", "Unsupported " + method + " request to " + path);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A dialog (feed, apprequests) run for the token's user, with what the person answers */
	public synchronized Bundle dialog(String token, String action, Bundle params) {
		if (!mTokens.containsKey(token)) {
			throw new FacebookException("The dialog needs a signed-in user");
		}
		if (mAnswer == Answer.CLOSE) {
			throw new FacebookOperationCanceledException("The person closed the dialog");
		}
		Bundle values = new Bundle();
		if (mAnswer == Answer.SKIP) {
			return values;
		}
		try {
			String me = mTokens.get(token).getString("user");
			if (action.equals("feed")) {
				values.putString("post_id", store("feed", me, params).getString("id"));
			} else if (action.equals("apprequests")) {
				// Without a "to" the person picks all their friends
				List<String> to = new ArrayList<String>(mFriends.get(me));
				if (params.getString("to") != null) {
					to = Arrays.asList(params.getString("to").split(","));
				}
				JSONObject request = store("apprequests", me, params);
				request.put("to", new JSONArray(to));
				values.putString("request", request.getString("id"));
				for (int i = 0; i < to.size(); ++i) {
					values.putString("to[" + i + "]", to.get(i));
				}
			} else {
				throw new FacebookException("Unknown dialog " + action);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private JSONObject store(String type, String from, Bundle params) throws JSONException {
		JSONObject object = new JSONObject();
		for (String key : params.keySet()) {
			object.put(key, params.getString(key));
		}
		object.put("id", from + "_" + mNextId++);
		object.put("type", type);
		object.put("from", from);
		mObjects.put(object.getString("id"), object);
		return object;
	}

	private static JSONObject error(String type, String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message));
	}

	private static final Pattern SELECT = Pattern.compile("select\\s+(.+?)\\s+from\\s+user\\s+where\\s+(.+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern FRIENDS_OF_ME = Pattern.compile("uid\\s+in\\s+\\(\\s*select\\s+uid2\\s+from\\s+friend\\s+where\\s+uid1\\s*=\\s*me\\(\\)\\s*\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern EQUALS = Pattern.compile("(\\w+)\\s*=\\s*'?([^']*?)'?");

	/** FQL over the user table: friends of me() and column = value conditions joined by "and" */
	private JSONObject fql(String me, String query) throws JSONException {
		Matcher select = SELECT.matcher(query.trim());
		if (!select.matches()) {
			return error("FQLException", "Cannot read query " + query);
		}
		Set<String> uids = new LinkedHashSet<String>(mUsers.keySet());
		for (String condition : select.group(2).trim().split("\\s+(?i:and)\\s+")) {
			Matcher equals = EQUALS.matcher(condition.trim());
			if (FRIENDS_OF_ME.matcher(condition.trim()).matches()) {
				uids.retainAll(mFriends.get(me));
			} else if (equals.matches()) {
				String column = equals.group(1).equals("uid") ? "id" : equals.group(1);
				String value = equals.group(2).equals("me()") ? me : equals.group(2);
				for (String uid : new ArrayList<String>(uids)) {
					if (!value.equals(mUsers.get(uid).optString(column))) {
						uids.remove(uid);
					}
				}
			} else {
				return error("FQLException", "Cannot read condition " + condition);
			}
		}
		JSONArray data = new JSONArray();
		for (String uid : uids) {
			JSONObject row = new JSONObject();
			for (String column : select.group(1).split(",")) {
				column = column.trim();
				row.put(column, mUsers.get(uid).opt(column.equals("uid") ? "id" : column));
			}
			data.put(row);
		}
		return new JSONObject().put("data", data);
	}
}
