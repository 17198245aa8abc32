/*
 * Stand-in for Play games' Achievements API: loads, increments and unlocks the achievements the
 * games service stand-in holds, and makes the intent of the achievements screen.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface Achievements {
	interface LoadAchievementsResult {
		Status getStatus();
		AchievementBuffer getAchievements();
	}

	interface UpdateAchievementResult {
		Status getStatus();
		String getAchievementId();
	}

	PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload);

	PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id);

	PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps);

	Intent getAchievementsIntent(GoogleApiClient client);
}
