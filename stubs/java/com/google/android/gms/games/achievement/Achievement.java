/*
 * Stand-in for Play games' Achievement: an achievement as loaded, with its steps.
 */
package com.google.android.gms.games.achievement;

public class Achievement {
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;

	private final String mId;
	private final int mCurrentSteps;
	private final int mTotalSteps;

	public Achievement(String id, int currentSteps, int totalSteps) {
		mId = id;
		mCurrentSteps = currentSteps;
		mTotalSteps = totalSteps;
	}

	public String getAchievementId() {
		return mId;
	}

	public int getState() {
		// The state comes from the steps alone, so it is only unlocked or revealed here, while
		// Play games can also report STATE_HIDDEN.
		return mCurrentSteps >= mTotalSteps ? STATE_UNLOCKED : STATE_REVEALED;
	}

	public int getCurrentSteps() {
		return mCurrentSteps;
	}

	public int getTotalSteps() {
		return mTotalSteps;
	}
}
