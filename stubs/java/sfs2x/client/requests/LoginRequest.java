/*
 * Stand-in for the SmartFoxServer 2X client's LoginRequest: log in to a zone.
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

public class LoginRequest implements IRequest {
	public final String userName;
	public final String password;
	public final String zoneName;
	public final SFSObject params;
	
	public LoginRequest(String userName, String password, String zoneName, SFSObject params) {
		this.userName = userName;
		this.password = password;
		this.zoneName = zoneName;
		this.params = params;
	}
}
