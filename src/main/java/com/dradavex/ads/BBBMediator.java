package com.dradavex.ads;

import android.util.Log;

import com.dradavex.hydra.HydraGame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and shows ads by placement for the game. Each placement of the mediation table lists its
 * networks with a rank: the highest ranked network is asked first, and a failed load moves on to
 * the next. The networks are called on the UI thread; every outcome reaches native code on the GL
 * thread.
 */
public class BBBMediator {
	private final static String LOG_TAG = "BBBMediator";
	
	/**
	 * One placement's networks in rank order, and the one asked now.
	 */
	private static class Placement {
		ArrayList<BBBNetwork> networks = new ArrayList<BBBNetwork>();
		int current;
		String param;
	}
	
	private static HashMap<String, Placement> mPlacements = new HashMap<String, Placement>();
	
	/**
	 * Called by native code with the mediation table, in the form of AdsData.localMediation. A
	 * missing or unreadable table gives way to that one.
	 */
	public static void init(final String user, final String mediation) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					readTable(user, mediation);
				} catch (Exception e) {
					Log.w(LOG_TAG, "Unreadable mediation table, using the local one: " + e.toString());
					try {
						readTable(user, AdsData.localMediation);
					} catch (JSONException ex) {
						Log.e(LOG_TAG, "Fallback mediation table", ex);
					}
				}
			}
		});
	}
	
	public static void load(final String placement, final String param) {
		runOnUiThread(new Runnable() {
			public void run() {
				Log.d(LOG_TAG, "load " + placement);
				Placement p = mPlacements.get(placement);
				if (p == null) {
					adLoadFailed(placement);
					return;
				}
				p.current = 0;
				p.param = param;
				loadCurrent(placement, p);
			}
		});
	}
	
	/**
	 * Shows the network that loaded last for the placement, or the highest ranked one.
	 */
	public static void show(final String placement, final String param) {
		runOnUiThread(new Runnable() {
			public void run() {
				Log.d(LOG_TAG, "show " + placement);
				Placement p = mPlacements.get(placement);
				if (p == null || p.current >= p.networks.size()) {
					adLoadFailed(placement);
					return;
				}
				p.param = param;
				p.networks.get(p.current).show(param);
			}
		});
	}
	
	public static void loadSucceeded(final BBBNetwork network, String param) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (isCurrent(network)) {
					adLoaded(network.placement, name(network));
				}
			}
		});
	}
	
	public static void loadFailed(final BBBNetwork network, String param) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (isCurrent(network)) {
					Log.d(LOG_TAG, name(network) + " failed for " + network.placement);
					Placement p = mPlacements.get(network.placement);
					p.current++;
					loadCurrent(network.placement, p);
				}
			}
		});
	}
	
	public static void showSucceeded(final BBBNetwork network, String param) {
		runOnUiThread(new Runnable() {
			public void run() {
				adShown(network.placement, name(network));
			}
		});
	}
	
	public static void dismissed(final BBBNetwork network, String param) {
		runOnUiThread(new Runnable() {
			public void run() {
				adDismissed(network.placement, name(network));
			}
		});
	}
	
	private static void readTable(String user, String mediation) throws JSONException {
		JSONArray placements = new JSONObject(mediation).getJSONArray("mediation");
		HashMap<String, Placement> table = new HashMap<String, Placement>();
		for (int i = 0; i < placements.length(); i++) {
			JSONObject entry = placements.getJSONObject(i);
			final JSONArray networks = entry.getJSONArray("networks");
			ArrayList<Integer> order = new ArrayList<Integer>();
			for (int j = 0; j < networks.length(); j++) {
				order.add(j);
			}
			Collections.sort(order, new Comparator<Integer>() {
				public int compare(Integer a, Integer b) {
					return networks.optJSONObject(b).optInt("rank") - networks.optJSONObject(a).optInt("rank");
				}
			});
			Placement p = new Placement();
			for (int j : order) {
				JSONObject n = networks.getJSONObject(j);
				BBBNetwork network = make(n.getString("name"));
				if (network != null) {
					network.placement = entry.getString("placement");
					network.type = BBBNetwork.AdType.valueOf(n.getString("type").toUpperCase(Locale.US));
					network.initReal(user);
					p.networks.add(network);
				}
			}
			table.put(entry.getString("placement"), p);
		}
		mPlacements = table;
	}
	
	/**
	 * The adapter BBB<name> of an enabled network, or null when the network is disabled or has
	 * none here.
	 */
	private static BBBNetwork make(String name) {
		try {
			if (!Class.forName("com.dradavex.ads.AdsData$" + name).getField("enabled").getBoolean(null)) {
				Log.d(LOG_TAG, name + " is disabled");
				return null;
			}
			return (BBBNetwork) Class.forName("com.dradavex.ads.BBB" + name).newInstance();
		} catch (Exception e) {
			Log.d(LOG_TAG, "No adapter for " + name + ": " + e.toString());
			return null;
		}
	}
	
	private static void loadCurrent(String placement, Placement p) {
		if (p.current >= p.networks.size()) {
			adLoadFailed(placement);
			return;
		}
		p.networks.get(p.current).load(p.param);
	}
	
	/** Whether the network is the one its placement asks now; older answers are dropped. */
	private static boolean isCurrent(BBBNetwork network) {
		Placement p = mPlacements.get(network.placement);
		return p != null && p.current < p.networks.size() && p.networks.get(p.current) == network;
	}
	
	private static String name(BBBNetwork network) {
		return network.getClass().getSimpleName().substring(3);
	}
	
	private static void runOnUiThread(Runnable r) {
		BBBAds.getActivity().runOnUiThread(r);
	}
	
	private static void adLoaded(final String placement, final String network) {
		HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { onAdLoaded(placement, network); } });
	}
	
	private static void adLoadFailed(final String placement) {
		HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { onAdLoadFailed(placement); } });
	}
	
	private static void adShown(final String placement, final String network) {
		HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { onAdShown(placement, network); } });
	}
	
	private static void adDismissed(final String placement, final String network) {
		HydraGame.GetInstance().queueEvent(new Runnable() { public void run() { onAdDismissed(placement, network); } });
	}
	
	private static native void onAdLoaded(String placement, String network);
	private static native void onAdLoadFailed(String placement);
	private static native void onAdShown(String placement, String network);
	private static native void onAdDismissed(String placement, String network);
}
