/*
 * Stand-in for the SmartFoxServer 2X client's ISFSArray: an array of typed values.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.Iterator;

public interface ISFSArray {
	Iterator<SFSDataWrapper> iterator();
}
