/*
 * Stand-in for the Facebook SDK 3 Response: what the graph answered a Request, as a graph object
 * or, when the call failed, as an error.
 */
package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

public class Response {
	private final JSONObject mBody;

	Response(JSONObject body) {
		mBody = body;
	}

	/** null when the graph answered with an error */
	public final GraphObject getGraphObject() {
		return mBody.has("error") ? null : new User(mBody);
	}

	@Override
	public String toString() {
		return "{Response:  responseCode: " + (mBody.has("error") ? 400 : 200)
				+ ", graphObject: " + (mBody.has("error") ? null : mBody)
				+ ", error: " + mBody.optJSONObject("error") + "}";
	}

	/** A graph object; the answer to "me" is read as a user */
	static class User implements GraphUser {
		private final JSONObject mJson;

		User(JSONObject json) {
			mJson = json;
		}

		public JSONObject getInnerJSONObject() {
			return mJson;
		}

		public String getId() {
			return mJson.optString("id", null);
		}

		public String getFirstName() {
			return mJson.optString("first_name", null);
		}

		public String getName() {
			return mJson.optString("name", null);
		}

		@Override
		public String toString() {
			return mJson.toString();
		}
	}
}
