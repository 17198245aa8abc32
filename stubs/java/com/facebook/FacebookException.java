/*
 * Stand-in for the Facebook SDK 3 FacebookException: what went wrong with a session, a request
 * or a dialog.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookException(String message) {
		super(message);
	}
}
