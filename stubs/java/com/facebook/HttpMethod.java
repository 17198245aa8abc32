/*
 * Stand-in for the Facebook SDK 3 HttpMethod: how a Request reaches the graph.
 */
package com.facebook;

public enum HttpMethod {
	GET,
	POST,
	DELETE
}
