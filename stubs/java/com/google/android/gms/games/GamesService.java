/*
 * Stand-in for the Play games service itself (the part that lives outside the app): the player
 * signed in on the device, the game's achievements with their steps, and the best score of each
 * leaderboard. A run or a test hands it the achievements that exist; the sign-in screen signs a
 * player in.
 */
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GamesService {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";
	public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
	public static final String ACTION_VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD";
	public static final String EXTRA_GAME_PACKAGE = "com.google.android.gms.games.GAME_PACKAGE_NAME";
	public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

	/** Status codes of achievement updates */
	public static final int STATUS_OK = 0;
	public static final int STATUS_ACHIEVEMENT_UNKNOWN = 3001;
	public static final int STATUS_ACHIEVEMENT_UNLOCKED = 3003;

	private static String sPlayer;
	/** id to {current steps, total steps} */
	private static final Map<String, int[]> sAchievements = new LinkedHashMap<String, int[]>();
	private static final Map<String, Long> sScores = new HashMap<String, Long>();

	private GamesService() {
	}

	/** What the sign-in screen does when the player accepts it */
	public static synchronized void signIn(String player) {
		sPlayer = player;
	}

	public static synchronized void signOut() {
		sPlayer = null;
	}

	public static synchronized String getPlayer() {
		return sPlayer;
	}

	/** Declares an achievement of the game; it is unlocked once its steps are all done */
	public static synchronized void putAchievement(String id, int currentSteps, int totalSteps) {
		sAchievements.put(id, new int[] { currentSteps, totalSteps });
	}

	/** The best score submitted to the leaderboard, null when none was */
	public static synchronized Long getScore(String leaderboardId) {
		return sScores.get(leaderboardId);
	}

	/** Forgets the player, the achievements and the scores */
	public static synchronized void reset() {
		sPlayer = null;
		sAchievements.clear();
		sScores.clear();
	}

	static synchronized List<Achievement> achievements() {
		List<Achievement> list = new ArrayList<Achievement>();
		for (Map.Entry<String, int[]> e : sAchievements.entrySet()) {
			list.add(new Achievement(e.getKey(), e.getValue()[0], e.getValue()[1]));
		}
		return list;
	}

	/** Completes the achievement's steps; the status tells whether this call unlocked it */
	static synchronized int unlock(String id) {
		int[] steps = sAchievements.get(id);
		return increment(id, steps == null ? 0 : steps[1]);
	}

	/** Adds steps to the achievement, up to its total; the status tells whether this unlocked it */
	static synchronized int increment(String id, int numSteps) {
		int[] steps = sAchievements.get(id);
		if (steps == null) {
			return STATUS_ACHIEVEMENT_UNKNOWN;
		}
		if (steps[0] >= steps[1]) {
			return STATUS_OK;
		}
		steps[0] = Math.min(steps[0] + numSteps, steps[1]);
		return steps[0] >= steps[1] ? STATUS_ACHIEVEMENT_UNLOCKED : STATUS_OK;
	}

	static synchronized void submitScore(String leaderboardId, long score) {
		Long best = sScores.get(leaderboardId);
		if (best == null || score > best) {
			sScores.put(leaderboardId, score);
		}
	}
}
