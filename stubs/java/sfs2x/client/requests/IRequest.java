/*
 * Stand-in for the SmartFoxServer 2X client's IRequest: what the client sends to the server.
 */
package sfs2x.client.requests;

public interface IRequest {
}
