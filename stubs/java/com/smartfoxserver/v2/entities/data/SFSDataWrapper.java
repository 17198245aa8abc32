/*
 * Stand-in for the SmartFoxServer 2X client's SFSDataWrapper: a value with its type.
 */
package com.smartfoxserver.v2.entities.data;

public class SFSDataWrapper {
	private final SFSDataType typeId;
	private final Object object;
	
	public SFSDataWrapper(SFSDataType typeId, Object object) {
		this.typeId = typeId;
		this.object = object;
	}
	
	public SFSDataType getTypeId() {
		return typeId;
	}
	
	@Override
	public String toString() {
		return String.valueOf(object);
	}
}
