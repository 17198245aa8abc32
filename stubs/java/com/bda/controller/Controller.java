// Stand-in for the MOGA controller SDK's Controller (com.bda.controller), the game's link to a MOGA
// pad through the device. No pad is paired with this stand-in: it keeps its listener and lifecycle
// and reports the connection as disconnected.
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

public class Controller
{
	public static final int STATE_CONNECTION = 1;
	public static final int STATE_CURRENT_PRODUCT_VERSION = 4;

	public static final int ACTION_DISCONNECTED = 0;
	public static final int ACTION_CONNECTED = 1;

	public static final int ACTION_VERSION_MOGA = 0;
	public static final int ACTION_VERSION_MOGAPRO = 1;

	private ControllerListener mListener;
	private Handler mHandler;
	private boolean mResumed = false;

	private Controller()
	{
	}

	public static Controller getInstance(Context context)
	{
		if (context == null)
		{
			throw new IllegalArgumentException("context is null");
		}
		return new Controller();
	}

	/** Links to the device's controller service, which this stand-in always has */
	public boolean init()
	{
		return true;
	}

	public void setListener(ControllerListener listener, Handler handler)
	{
		mListener = listener;
		mHandler = handler;
	}

	public void onResume()
	{
		mResumed = true;
	}

	public void onPause()
	{
		mResumed = false;
	}

	public void exit()
	{
		mListener = null;
		mHandler = null;
		mResumed = false;
	}

	/** With no pad paired, the connection reads disconnected even while resumed */
	public int getState(int state)
	{
		switch (state)
		{
			case STATE_CONNECTION:
				return ACTION_DISCONNECTED;
			case STATE_CURRENT_PRODUCT_VERSION:
				return ACTION_VERSION_MOGA;
		}
		return 0;
	}
}
