/*
 * Wraps a single SmartFox client for the game: Init builds the client and subscribes to its
 * events, while Connect, Login, SendRequest and similar methods send commands through it. Each
 * incoming event is wrapped in a Runnable and handed to HydraGame's queueEvent, and that Runnable
 * calls a matching native On... handler whose body lives outside Java. Authenticate is a separate
 * HTTP step that posts credentials to a URL and stores the returned flag, id and session string in
 * instance fields for other code to read. All this state sits on the one instance returned by
 * getInstance, and the constructor runs Init, so a client exists before any other method is
 * called.
 */
package com.dradavex.smartfox;

import com.dradavex.hydra.HydraGame;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LeaveRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;

public class ClientServices
{
	 
	
	/**
	 * Created lazily by getInstance and stays null until its first call.
	 */
	private static ClientServices instance = null;	
	/**
	 * Replaced by each Init call, and every other method reads it, so all requests go through the
	 * client built by the most recent Init.
	 */
	private SmartFox sfs;
	/**
	 * Set only by Authenticate from the reply's ok key; it stays false if no reply has carried
	 * that key.
	 */
	boolean isOK = false;
	/**
	 * Filled by Authenticate from the bbbId key; it keeps 0, or the last value read, when the key
	 * is absent.
	 */
	public int bbbId = 0;
	/**
	 * Filled by Authenticate from the sessId key; it stays the empty string until a reply carries
	 * that key.
	 */
	public String sessId = "";

	/**
	 * Reports whether an array holds SFS objects by checking only the first element's type, and an
	 * empty array counts as an object array. For example, an array whose first element is an
	 * SFSObject returns true even if later elements are ints, while an array starting with an int
	 * returns false.
	 */
	public static boolean isObjectArray(ISFSArray sfsArray) {
	    Iterator<SFSDataWrapper> dataIterator = sfsArray.iterator()	;	    
	    // The or short-circuits, so next is called only when hasNext is true and an empty array
	    // never reads an element.
	    return !dataIterator.hasNext() || (dataIterator.next().getTypeId() == SFSDataType.SFS_OBJECT);
	}

	public static ClientServices getInstance()
	{
		// Builds the instance on the first call; later calls return that same object, whose
		// constructor has already run Init.
		if (instance == null)
			instance = new ClientServices();
		
		return instance;
	}
	
	/**
	 * Private, so getInstance is the only way to get an instance; running Init here means sfs is
	 * never null once the instance exists.
	 */
	private ClientServices()
	{		
		Init();
	}
	
	/**
	 * Can be called again to rebuild the client: the old SmartFox loses its listeners before it is
	 * replaced, so it no longer dispatches events into this object. Every listener below follows
	 * one pattern keyed by a SmartFox event type string, and a misspelled key would leave its
	 * handler never called.
	 */
	public void Init()
	{
		// Null only on the first call, which comes from the constructor.
		if (sfs != null) {
			sfs.removeAllEventListeners();
		}
		
		sfs = new SmartFox();
		
		System.out.println("[SMARTFOX] Initializing... Version: " + sfs.getVersion());
		
		// The listener does not run the handler itself; it wraps the call in a Runnable and queues
		// it on HydraGame, so the native handler runs whenever that queue runs the Runnable. evt
		// is final so the anonymous Runnable can capture it.
		sfs.addEventListener("connection", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnConnection(evt); } });
			}
		});
		
		sfs.addEventListener("connectionRetry", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnConnectionRetry(evt); } });
			}
		});
		
		sfs.addEventListener("connectionResume", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnConnectionResume(evt); } });
			}
		});
		
		sfs.addEventListener("connectionLost", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnConnectionLost(evt); } });
			}
		});
		
		sfs.addEventListener("configLoadSuccess", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnConfigLoadSuccess(evt); } });
			}
		});
		
		sfs.addEventListener("configLoadFailure", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnConfigLoadFailure(evt); } });
			}
		});
		
		sfs.addEventListener("login", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnLogin(evt); } });
			}
		});
		
		sfs.addEventListener("loginError", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnLoginError(evt); } });
			}
		});
		
		sfs.addEventListener("logout", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnLogout(evt); } });
			}
		});
		
		sfs.addEventListener("roomAdd", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnRoomAdd(evt); } });
			}
		});
		
		sfs.addEventListener("roomRemove", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnRoomRemove(evt); } });
			}
		});
		
		sfs.addEventListener("roomCreationError", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnRoomCreationError(evt); } });
			}
		});
		
		sfs.addEventListener("roomJoin", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnRoomJoin(evt); } });
			}
		});
		
		sfs.addEventListener("roomJoinError", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnRoomJoinError(evt); } });
			}
		});
		
		sfs.addEventListener("userEnterRoom", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnUserEnterRoom(evt); } });
			}
		});
		
		sfs.addEventListener("userExitRoom", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnUserExitRoom(evt); } });
			}
		});
		
		sfs.addEventListener("userCountChange", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnUserCountChange(evt); } });
			}
		});
		
		sfs.addEventListener("publicMessage", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnPublicMessage(evt); } });
			}
		});
		
		sfs.addEventListener("privateMessage", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnPrivateMessage(evt); } });
			}
		});
		
		sfs.addEventListener("moderatorMessage", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnModeratorMessage(evt); } });
			}
		});
		
		sfs.addEventListener("adminMessage", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnAdminMessage(evt); } });
			}
		});
		
		sfs.addEventListener("objectMessage", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnObjectMessage(evt); } });
			}
		});
		
		// Any reply the server extension sends back for SendRequest or KeepAlive arrives as this
		// event and is passed on to OnExtensionResponse.
		sfs.addEventListener("extensionResponse", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnExtensionResponse(evt); } });
			}
		});
		
		sfs.addEventListener("roomVariablesUpdate", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnRoomVariablesUpdate(evt); } });
			}
		});
		
		sfs.addEventListener("userVariablesUpdate", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnUserVariablesUpdate(evt); } });
			}
		});
		
		sfs.addEventListener("roomGroupSubscribe", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnSubscribeRoomGroup(evt); } });
			}
		});
		
		sfs.addEventListener("roomGroupSubscribeError", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnSubscribeRoomGroupError(evt); } });
			}
		});
		
		sfs.addEventListener("roomGroupUnsubscribe", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnUnsubscribeRoomGroup(evt); } });
			}
		});
		
		sfs.addEventListener("roomGroupUnsubscribeError", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnUnsubscribeRoomGroupError(evt); } });
			}
		});
		
		sfs.addEventListener("spectatorToPlayer", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnSpectatorToPlayer(evt); } });
			}
		});
		
		sfs.addEventListener("spectatorToPlayerError", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnSpectatorToPlayerError(evt); } });
			}
		});
		
		sfs.addEventListener("playerToSpectator", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnPlayerToSpectator(evt); } });
			}
		});
		
		sfs.addEventListener("playerToSpectatorError", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnPlayerToSpectatorError(evt); } });
			}
		});
		
		sfs.addEventListener("roomNameChange", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnRoomNameChange(evt); } });
			}
		});
		
		sfs.addEventListener("roomNameChangeError", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnRoomNameChangeError(evt); } });
			}
		});
		
		sfs.addEventListener("roomPasswordStateChange", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnRoomPasswordStateChange(evt); } });
			}
		});
		
		sfs.addEventListener("roomPasswordStateChangeError", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnRoomPasswordStateChangeError(evt); } });
			}
		});
		
		sfs.addEventListener("roomCapacityChange", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnRoomCapacityChange(evt); } });
			}
		});
		
		sfs.addEventListener("roomCapacityChangeError", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnRoomCapacityChangeError(evt); } });
			}
		});
		
		sfs.addEventListener("roomFindResult", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnRoomFindResult(evt); } });
			}
		});
		
		sfs.addEventListener("userFindResult", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnUserFindResult(evt); } });
			}
		});
		
		sfs.addEventListener("invitation", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnInvitation(evt); } });
			}
		});
		
		sfs.addEventListener("invitationReply", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnInvitationReply(evt); } });
			}
		});
		
		sfs.addEventListener("invitationReplyError", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnInvitationReplyError(evt); } });
			}
		});
		
		sfs.addEventListener("udpInit", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnUdpInit(evt); } });
			}
		});
		
		sfs.addEventListener("pingPong", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnPingPong(evt); } });
			}
		});
		
		sfs.addEventListener("socketError", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnSocketError(evt); } });
			}
		});
		
		sfs.addEventListener("buddyMessage", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnBuddyMessage(evt); } });
			}
		});
		
		sfs.addEventListener("buddyListInit", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnBuddyListInit(evt); } });
			}
		});
		
		sfs.addEventListener("buddyAdd", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnBuddyAdd(evt); } });
			}
		});
		
		sfs.addEventListener("buddyRemove", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnBuddyRemove(evt); } });
			}
		});
		
		sfs.addEventListener("buddyBlock", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnBuddyBlock(evt); } });
			}
		});
		
		sfs.addEventListener("buddyOnlineStateChange", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnBuddyOnlineStateUpdate(evt); } });
			}
		});
		
		sfs.addEventListener("buddyVariablesUpdate", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnBuddyVariablesUpdate(evt); } });
			}
		});
		
		sfs.addEventListener("buddyError", new IEventListener() {
			@Override
			public void dispatch(final BaseEvent evt) throws SFSException {
				HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { OnBuddyError(evt); } });
			}
		});
	}
	
	/**
	 * Only starts the connection; the outcome is not returned but arrives later as a connection
	 * event routed to OnConnection.
	 */
	public void Connect(String serverName, int serverPort) {
		sfs.connect(serverName, serverPort);
	}
	
	public void Disconnect() {
		// A dropped connection is reported through the connectionLost event, which reaches
		// OnConnectionLost.
		sfs.disconnect();
	}
	
	/**
	 * The outcome arrives as a login or loginError event, routed to OnLogin or OnLoginError, and
	 * additionalParams travel with the request to the zone.
	 */
	public void Login(String userName, String userPassword, String zone, SFSObject additionalParams) {
		System.out.println("[SMARTFOX] Attempting to log in as: " + userName);
		sfs.send( new LoginRequest(userName, userPassword, zone, additionalParams));
	}

	/**
	 * Completion is reported by the logout event, routed to OnLogout.
	 */
	public void Logout() {
		System.out.println("[SMARTFOX] Attempting to Log out");
		sfs.send(new LogoutRequest());
	}
	
	public void LeaveRoom() {
		System.out.println("[SMARTFOX] Attempting to Leave room");
		sfs.send(new LeaveRoomRequest());
	}
	
	/**
	 * Scopes the request to the last joined room unless there is none or that room is named Limbo
	 * in any letter case; in those cases it goes out at zone level. For example, with last joined
	 * room limbo the request carries no room, and with Lobby it carries Lobby.
	 */
	public void SendRequest(String request, SFSObject obj)
	{
		Room room = sfs.getLastJoinedRoom();
		
		System.out.println("[SMARTFOX] Sending Extension Request: " + request);
		
		if (room != null && !room.getName().equalsIgnoreCase("Limbo")) 
		{
			System.out.println("[SMARTFOX] To Room: " + room.getName());
			sfs.send( new ExtensionRequest(request, obj, sfs.getLastJoinedRoom()));
		}
		else
		{
			sfs.send( new ExtensionRequest(request, obj));
		}
	}
	
	/**
	 * Reads the id of the user object SmartFox holds for this client, so it needs getMySelf to
	 * return a user, as it does after login.
	 */
	public int GetMyID()
	{
		return sfs.getMySelf().getId();
	}
	
	public boolean IsConnected()
	{
		return sfs.isConnected();
	}
	
	/**
	 * Sends a zone-level keep_alive extension request only while connected and does nothing
	 * otherwise, so callers can run it on a timer without checking first.
	 */
	public void KeepAlive() {
		if(sfs.isConnected()) {
			System.out.println("[SMARTFOX] Keep-Alive");
			SFSObject obj = new SFSObject();
			obj.putBool("keep_alive", true);
			sfs.send( new ExtensionRequest("keep_alive", obj) );
		}
	}
	
	/**
	 * Posts the credentials as a form body and copies ok, bbbId and sessId from the JSON reply
	 * into the matching fields. Network and HTTP failures surface as IOException and a malformed
	 * reply as JSONException; if a cast fails partway, fields set before it keep their new values.
	 */
	public void Authenticate(String username, String password, String authURL) throws IOException, JSONException {
		// The credentials go in a POST body, kept out of the URLs that servers and proxies log
		String bbbAuthData = "u=" + URLEncoder.encode(username, "UTF-8");
		bbbAuthData += "&p=" + URLEncoder.encode(password, "UTF-8");
		// The t field is the same on every call; only u and p change.
		bbbAuthData += "&t=" + "bbb";

		HttpURLConnection conn = (HttpURLConnection) new URL(authURL).openConnection();
		// Enabling output makes HttpURLConnection send a request body, which switches the method
		// to POST.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = conn.getOutputStream();
		os.write(bbbAuthData.getBytes("UTF-8"));
		// Closing the output stream ends the request body before getInputStream sends the request
		// and waits for the reply.
		os.close();
		// Throws IOException for error status codes such as 401 or 500, so the parsing below runs
		// only on a successful reply.
		InputStream is = conn.getInputStream();
		try {
			BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			int cp;
			// Reads one char at a time until end of stream, so the whole reply, line breaks
			// included, ends up in the buffer.
			while ((cp = rd.read()) != -1) {
				sb.append((char) cp);
			}
			// Anything other than a single JSON object, such as an array or an empty body, throws
			// JSONException here, before any field changes.
			JSONObject json = new JSONObject(sb.toString());

			// Each key is optional: a missing key leaves its field as it was, so a reply holding
			// only ok keeps the earlier bbbId and sessId.
			if(json.has("ok")){
				// The cast needs a JSON boolean; a quoted value such as "true" is a String and
				// throws ClassCastException.
				isOK = (Boolean) json.get("ok");
			}

			if(json.has("bbbId")){
				// Needs a value that org.json stores as Integer; a decimal, or a number too large
				// for an int, is parsed as another type and the cast throws.
				bbbId = (Integer) json.get("bbbId");
			}

			if(json.has("sessId")){
				// A non-string value, such as a number, makes this cast throw.
				sessId = (String) json.get("sessId");
			}

		} finally {
			// Runs even when parsing or a cast throws, so the response stream is closed on every
			// path out of the try.
			is.close();
		}
	}
	
	
	/**
	 * Declared native, so the bodies come from a native library through JNI; each listener in Init
	 * reaches one of these through its queued Runnable and passes the original event unchanged.
	 */
	public native void OnConnection(BaseEvent evt);
	public native void OnConnectionRetry(BaseEvent evt);
	public native void OnConnectionResume(BaseEvent evt);
	public native void OnConnectionLost(BaseEvent evt);
	public native void OnConfigLoadSuccess(BaseEvent evt);
	public native void OnConfigLoadFailure(BaseEvent evt);
	public native void OnLogin(BaseEvent evt);
	public native void OnLoginError(BaseEvent evt);
	public native void OnLogout(BaseEvent evt);
	public native void OnRoomAdd(BaseEvent evt);
	public native void OnRoomRemove(BaseEvent evt);
	public native void OnRoomCreationError(BaseEvent evt);
	public native void OnRoomJoin(BaseEvent evt);
	public native void OnRoomJoinError(BaseEvent evt);
	public native void OnUserEnterRoom(BaseEvent evt);
	public native void OnUserExitRoom(BaseEvent evt);
	public native void OnUserCountChange(BaseEvent evt);
	public native void OnPublicMessage(BaseEvent evt);
	public native void OnPrivateMessage(BaseEvent evt);
	public native void OnModeratorMessage(BaseEvent evt);
	public native void OnAdminMessage(BaseEvent evt);
	public native void OnObjectMessage(BaseEvent evt);
	public native void OnExtensionResponse(BaseEvent evt);
	public native void OnRoomVariablesUpdate(BaseEvent evt);
	public native void OnUserVariablesUpdate(BaseEvent evt);
	public native void OnSubscribeRoomGroup(BaseEvent evt);
	public native void OnSubscribeRoomGroupError(BaseEvent evt);
	public native void OnUnsubscribeRoomGroup(BaseEvent evt);
	public native void OnUnsubscribeRoomGroupError(BaseEvent evt);
	public native void OnSpectatorToPlayer(BaseEvent evt);
	public native void OnSpectatorToPlayerError(BaseEvent evt);
	public native void OnPlayerToSpectator(BaseEvent evt);
	public native void OnPlayerToSpectatorError(BaseEvent evt);
	public native void OnRoomNameChange(BaseEvent evt);
	public native void OnRoomNameChangeError(BaseEvent evt);
	public native void OnRoomPasswordStateChange(BaseEvent evt);
	public native void OnRoomPasswordStateChangeError(BaseEvent evt);
	public native void OnRoomCapacityChange(BaseEvent evt);
	public native void OnRoomCapacityChangeError(BaseEvent evt);
	public native void OnRoomFindResult(BaseEvent evt);
	public native void OnUserFindResult(BaseEvent evt);
	public native void OnInvitation(BaseEvent evt);
	public native void OnInvitationReply(BaseEvent evt);
	public native void OnInvitationReplyError(BaseEvent evt);
	public native void OnUdpInit(BaseEvent evt);
	public native void OnPingPong(BaseEvent evt);
	public native void OnSocketError(BaseEvent evt);
	public native void OnBuddyMessage(BaseEvent evt);
	public native void OnBuddyListInit(BaseEvent evt);
	public native void OnBuddyAdd(BaseEvent evt);
	public native void OnBuddyRemove(BaseEvent evt);
	public native void OnBuddyBlock(BaseEvent evt);
	public native void OnBuddyOnlineStateUpdate(BaseEvent evt);
	public native void OnBuddyVariablesUpdate(BaseEvent evt);
	public native void OnBuddyError(BaseEvent evt);
	public native void OnDebugMessage(BaseEvent evt);
}
