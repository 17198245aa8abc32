/*
 * Stand-in for the Facebook SDK 3 GraphObject: a graph answer over its JSON.
 */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
	JSONObject getInnerJSONObject();
}
