/*
 * Stand-in for the SmartFoxServer 2X client's Room.
 */
package sfs2x.client.entities;

public class Room {
	private final int id;
	private final String name;
	
	public Room(int id, String name) {
		this.id = id;
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	@Override
	public String toString() {
		return "Room{" + id + ", " + name + "}";
	}
}
