/*
 * Stand-in for the Facebook SDK 3 GraphUser: a user as the graph answers "me".
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {
	String getId();
	String getFirstName();
	String getName();
}
