// Stand-in for the MOGA controller SDK's state event (com.bda.controller): a change of the pad's
// connection.
package com.bda.controller;

public class StateEvent
{
	public static final int STATE_CONNECTION = Controller.STATE_CONNECTION;

	public static final int ACTION_DISCONNECTED = Controller.ACTION_DISCONNECTED;
	public static final int ACTION_CONNECTED = Controller.ACTION_CONNECTED;

	private final int mState;
	private final int mAction;

	public StateEvent(int state, int action)
	{
		mState = state;
		mAction = action;
	}

	public int getState()
	{
		return mState;
	}

	public int getAction()
	{
		return mAction;
	}
}
