package com.dradavex.ads;

/**
 * One ad network for one placement of the mediation table. BBBMediator makes it, sets its
 * placement and type, calls initReal once, then load and show; the network reports back through
 * BBBMediator's static methods.
 */
public abstract class BBBNetwork {
	/**
	 * The mediation table's "list" and "interstitial"
	 */
	public enum AdType { LIST, INTERSTITIAL }
	
	public String placement;
	public AdType type;
	
	public abstract void initReal(String user);
	public abstract void load(String param);
	public abstract void show(String param);
}
