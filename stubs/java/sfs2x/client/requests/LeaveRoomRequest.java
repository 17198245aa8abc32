/*
 * Stand-in for the SmartFoxServer 2X client's LeaveRoomRequest: leave the last joined room.
 */
package sfs2x.client.requests;

public class LeaveRoomRequest implements IRequest {
}
