/*
 * Stand-in for the SmartFoxServer 2X client's SFSArray: typed values in order.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SFSArray implements ISFSArray {
	private final List<SFSDataWrapper> data = new ArrayList<SFSDataWrapper>();
	
	/**
	 * Unlike the library's SFSArray, this stub takes only ints and SFSObjects.
	 */
	public void addInt(int value) {
		data.add(new SFSDataWrapper(SFSDataType.INT, value));
	}
	
	public void addSFSObject(SFSObject value) {
		data.add(new SFSDataWrapper(SFSDataType.SFS_OBJECT, value));
	}
	
	public Iterator<SFSDataWrapper> iterator() {
		return data.iterator();
	}
	
	@Override
	public String toString() {
		return data.toString();
	}
}
