/*
 * Stand-in for the SmartFoxServer 2X client together with the game's server, in this process.
 * The server answers what the client asks with the events a server sends: "connection" on
 * connect, "login" and then "roomJoin" of the zone's lobby room "Limbo", "logout", "userExitRoom"
 * when the room is left, "extensionResponse" with the request's command and parameters, and
 * "connectionLost" on disconnect. Events reach the listeners on the caller's thread.
 */
package sfs2x.client;

import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.IRequest;
import sfs2x.client.requests.LeaveRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;

public class SmartFox {
	private static final String LOBBY = "Limbo";
	private int nextUserId = 1;
	
	private final Map<String, List<IEventListener>> listeners = new HashMap<String, List<IEventListener>>();
	private boolean connected;
	private String zone;
	private User mySelf;
	private Room lastJoinedRoom;
	
	public String getVersion() {
		return "stand-in";
	}
	
	public synchronized void addEventListener(String type, IEventListener listener) {
		if (!listeners.containsKey(type)) {
			listeners.put(type, new ArrayList<IEventListener>());
		}
		listeners.get(type).add(listener);
	}
	
	public synchronized void removeAllEventListeners() {
		listeners.clear();
	}
	
	public synchronized void connect(String host, int port) {
		boolean success = !connected && host != null && !host.isEmpty() && port > 0 && port < 65536;
		connected = connected || success;
		dispatch("connection", "success", success);
	}
	
	public synchronized void disconnect() {
		if (connected) {
			connected = false;
			mySelf = null;
			lastJoinedRoom = null;
			dispatch("connectionLost", "reason", "manual");
		}
	}
	
	public synchronized boolean isConnected() {
		return connected;
	}
	
	public synchronized User getMySelf() {
		return mySelf;
	}
	
	public synchronized Room getLastJoinedRoom() {
		return lastJoinedRoom;
	}
	
	/** A request sent while disconnected is dropped, as it has no connection to go through. */
	public synchronized void send(IRequest request) {
		if (!connected) {
			System.out.println("[SmartFox] Not connected, request dropped: " + request.getClass().getSimpleName());
		} else if (request instanceof LoginRequest) {
			LoginRequest login = (LoginRequest) request;
			if (mySelf != null) {
				dispatch("loginError", "errorMessage", "Already logged in");
			} else if (login.zoneName == null || login.zoneName.isEmpty()) {
				dispatch("loginError", "errorMessage", "No zone given");
			} else {
				zone = login.zoneName;
				mySelf = new User(nextUserId++, login.userName);
				dispatch("login", "user", mySelf, "zone", zone);
				lastJoinedRoom = new Room(1, LOBBY);
				dispatch("roomJoin", "room", lastJoinedRoom);
			}
		} else if (mySelf == null) {
			System.out.println("[SmartFox] Not logged in, request dropped: " + request.getClass().getSimpleName());
		} else if (request instanceof LogoutRequest) {
			mySelf = null;
			lastJoinedRoom = null;
			dispatch("logout", "zone", zone);
		} else if (request instanceof LeaveRoomRequest) {
			if (lastJoinedRoom != null) {
				Room room = lastJoinedRoom;
				lastJoinedRoom = null;
				dispatch("userExitRoom", "user", mySelf, "room", room);
			}
		} else if (request instanceof ExtensionRequest) {
			ExtensionRequest ext = (ExtensionRequest) request;
			if (ext.room != null) {
				dispatch("extensionResponse", "cmd", ext.extCmd, "params", ext.params, "room", ext.room);
			} else {
				dispatch("extensionResponse", "cmd", ext.extCmd, "params", ext.params);
			}
		}
	}
	
	/** Hands the event of the given type and name, value pairs to the type's listeners */
	private void dispatch(String type, Object... nameValues) {
		Map<String, Object> arguments = new LinkedHashMap<String, Object>();
		for (int i = 0; i < nameValues.length; i += 2) {
			arguments.put((String) nameValues[i], nameValues[i + 1]);
		}
		BaseEvent evt = new BaseEvent(type, arguments);
		List<IEventListener> typeListeners = listeners.get(type);
		if (typeListeners == null) {
			return;
		}
		for (IEventListener listener : new ArrayList<IEventListener>(typeListeners)) {
			try {
				listener.dispatch(evt);
			} catch (SFSException e) {
				System.out.println("[SmartFox] Listener failed on " + type + ": " + e);
			}
		}
	}
}
