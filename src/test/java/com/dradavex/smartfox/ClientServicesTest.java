package com.dradavex.smartfox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradavex.hydra.HydraTestCase;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;

public class ClientServicesTest extends HydraTestCase {
	@Test
	public void eventsReachTheEngine() {
		ClientServices cs = ClientServices.getInstance();
		cs.Connect("127.0.0.1", 9933);
		// IsConnected is checked only after the connection callback has reached the engine.
		awaitEngine("ClientServices.OnConnection(connection{success=true})");
		assertTrue(cs.IsConnected());
		
		cs.Login("ann", "secret", "Game", new SFSObject());
		awaitEngine("ClientServices.OnLogin(login{user=User{1, ann}, zone=Game})");
		// The test never asks to join a room, yet login is followed by a join of Limbo; GetMyID
		// then gives 1, the id in User{1, ann}.
		awaitEngine("ClientServices.OnRoomJoin(roomJoin{room=Room{1, Limbo}})");
		assertEquals(1, cs.GetMyID());
		
		SFSObject score = new SFSObject();
		score.putInt("points", 7);
		cs.SendRequest("score", score);
		awaitEngine("ClientServices.OnExtensionResponse(extensionResponse{cmd=score, params={points=7}})");
		// KeepAlive comes back like the score request, as an extension response, here with cmd
		// keep_alive.
		cs.KeepAlive();
		awaitEngine("ClientServices.OnExtensionResponse(extensionResponse{cmd=keep_alive, params={keep_alive=true}})");
		cs.LeaveRoom();
		awaitEngine("ClientServices.OnUserExitRoom(userExitRoom{user=User{1, ann}, room=Room{1, Limbo}})");
		
		cs.Logout();
		awaitEngine("ClientServices.OnLogout(logout{zone=Game})");
		// Logout leaves the connection open; only Disconnect closes it, and it reports the reason
		// manual.
		assertTrue(cs.IsConnected());
		cs.Disconnect();
		awaitEngine("ClientServices.OnConnectionLost(connectionLost{reason=manual})");
		assertFalse(cs.IsConnected());
	}
	
	@Test
	public void authenticateReadsTheAuthServerAnswer() throws Exception {
		// One-element arrays let the anonymous handler record the request and let the test swap
		// the answer between calls.
		final String[] query = new String[1];
		final String[] answer = { "{\"ok\":true,\"bbbId\":42,\"sessId\":\"s-1\"}" };
		// Port 0 takes any free port, which getAddress reads back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/auth", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				query[0] = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
						+ new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
				byte[] body = answer[0].getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		try {
			ClientServices cs = ClientServices.getInstance();
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/auth";
			cs.Authenticate("ann b", "p&w", url);
			// The query is null because the form travels in the POST body: the space becomes +, &
			// becomes %26, and t=bbb is added.
			assertEquals("POST null u=ann+b&p=p%26w&t=bbb", query[0]);
			assertTrue(cs.isOK);
			assertEquals(42, cs.bbbId);
			assertEquals("s-1", cs.sessId);
			// Keys the answer lacks are no error
			answer[0] = "{\"ok\":false}";
			cs.Authenticate("bob", "x", url);
			assertFalse(cs.isOK);
		} finally {
			// stop(0) closes the server at once, even when an assertion has failed.
			server.stop(0);
		}
	}
	
	@Test
	public void isObjectArrayLooksAtTheValues() {
		SFSArray array = new SFSArray();
		// An empty array counts as an object array, as does one whose only value is an SFSObject.
		assertTrue(ClientServices.isObjectArray(array));
		array.addSFSObject(new SFSObject());
		assertTrue(ClientServices.isObjectArray(array));
		SFSArray numbers = new SFSArray();
		numbers.addInt(3);
		assertFalse(ClientServices.isObjectArray(numbers));
	}
}
