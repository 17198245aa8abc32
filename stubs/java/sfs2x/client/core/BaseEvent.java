/*
 * Stand-in for the SmartFoxServer 2X client's BaseEvent: an event type and its parameters,
 * shown as "type{name=value, ...}".
 */
package sfs2x.client.core;

import java.util.Map;

public class BaseEvent {
	private final String type;
	private final Map<String, Object> arguments;
	
	public BaseEvent(String type, Map<String, Object> arguments) {
		this.type = type;
		this.arguments = arguments;
	}
	
	@Override
	public String toString() {
		return type + arguments;
	}
}
