/*
 * Stand-in for the SmartFoxServer 2X client's ExtensionRequest: a command with its parameters for
 * the zone's extension, or for a room's when a room is given.
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.entities.Room;

public class ExtensionRequest implements IRequest {
	public final String extCmd;
	public final SFSObject params;
	public final Room room;
	
	public ExtensionRequest(String extCmd, SFSObject params) {
		this(extCmd, params, null);
	}
	
	public ExtensionRequest(String extCmd, SFSObject params, Room room) {
		this.extCmd = extCmd;
		this.params = params;
		this.room = room;
	}
}
