/*
 * Stand-in for Play games' Games entry point: the games API and scope a client is built with, and
 * the players, achievements and leaderboards calls, answered from the games service stand-in
 * (GamesService) for a connected client.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

public final class Games {
	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	public static final PlayersApi Players = new PlayersApi();
	public static final Achievements Achievements = new AchievementsApi();
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

	private Games() {
	}

	/** Signs the player out of the games service; the client stays as it is */
	public static void signOut(GoogleApiClient client) {
		// Unlike Play games, whose signOut returns a PendingResult of Status, this stub signs out
		// at once and returns nothing, so no callback can follow the sign-out.
		check(client);
		GamesService.signOut();
	}

	private static void check(GoogleApiClient client) {
		if (!client.hasApi(API)) {
			throw new IllegalStateException("GoogleApiClient is not configured to use the Games API");
		}
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet");
		}
	}

	private static Intent screen(String action) {
		return new Intent(action).setPackage(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE);
	}

	public static final class PlayersApi {
		/** Throws SecurityException when the player was signed out since the client connected */
		public String getCurrentPlayerId(GoogleApiClient client) {
			check(client);
			String player = GamesService.getPlayer();
			if (player == null) {
				throw new SecurityException("Not signed in");
			}
			return player;
		}
	}

	private static final class AchievementsApi implements Achievements {
		public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
			check(client);
			final AchievementBuffer buffer = new AchievementBuffer(GamesService.achievements());
			return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
				public Status getStatus() {
					return new Status(GamesService.STATUS_OK);
				}

				public AchievementBuffer getAchievements() {
					return buffer;
				}
			});
		}

		public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
			check(client);
			return updated(id, GamesService.unlock(id));
		}

		public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps) {
			check(client);
			return updated(id, GamesService.increment(id, numSteps));
		}

		private static PendingResult<UpdateAchievementResult> updated(final String id, int statusCode) {
			final Status status = new Status(statusCode);
			return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult() {
				public Status getStatus() {
					return status;
				}

				public String getAchievementId() {
					return id;
				}
			});
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			check(client);
			return screen(GamesService.ACTION_VIEW_ACHIEVEMENTS);
		}
	}

	public static final class LeaderboardsApi {
		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			check(client);
			GamesService.submitScore(leaderboardId, score);
		}

		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			check(client);
			return screen(GamesService.ACTION_VIEW_LEADERBOARD).putExtra(GamesService.EXTRA_LEADERBOARD_ID, leaderboardId);
		}
	}
}
