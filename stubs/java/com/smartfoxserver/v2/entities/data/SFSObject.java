/*
 * Stand-in for the SmartFoxServer 2X client's SFSObject: typed values by key.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class SFSObject {
	private final Map<String, SFSDataWrapper> data = new LinkedHashMap<String, SFSDataWrapper>();
	
	public void putBool(String key, boolean value) {
		data.put(key, new SFSDataWrapper(SFSDataType.BOOL, value));
	}
	
	public void putInt(String key, int value) {
		data.put(key, new SFSDataWrapper(SFSDataType.INT, value));
	}
	
	@Override
	public String toString() {
		return data.toString();
	}
}
