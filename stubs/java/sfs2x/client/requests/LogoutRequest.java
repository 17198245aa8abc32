/*
 * Stand-in for the SmartFoxServer 2X client's LogoutRequest: leave the zone.
 */
package sfs2x.client.requests;

public class LogoutRequest implements IRequest {
}
