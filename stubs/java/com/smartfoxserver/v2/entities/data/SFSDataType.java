/*
 * Stand-in for the SmartFoxServer 2X client's SFSDataType: the type of a value in an SFSObject or
 * SFSArray.
 */
package com.smartfoxserver.v2.entities.data;

public enum SFSDataType {
	BOOL,
	INT,
	SFS_OBJECT
}
