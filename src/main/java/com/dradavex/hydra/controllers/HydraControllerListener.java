/*
 * Routes gamepad input from Android input events and, below SDK 21, from a MOGA controller into
 * native game callbacks. A single instance created by init holds all state, and the static
 * lifecycle and dispatch methods forward to it, doing nothing (or returning false) before init.
 * Each device gets an InputDeviceState whose profile maps raw key and axis names to standard
 * codes, which are then sent to keyDown, keyUp and axisValue. refreshGamePadConnectedState works
 * out which pad type is connected and, when that changes, queues controllerType and controllerName
 * on HydraGame. Input handlers call that refresh while no pad is recorded, so the first gamepad
 * input can also report the pad.
 */
package com.dradavex.hydra.controllers;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.StateEvent;
import com.dradavex.hydra.HydraGame;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class HydraControllerListener implements ControllerListener
{
	private static final String TAG = "HydraControllerListener";
	/**
	 * NONE means no supported pad was found; while gamePadConnectedState holds it, every key or
	 * motion handled by an InputDeviceState first refreshes the connection state.
	 */
	private static final int NONE = -1;
	private static final int MOGA_POCKET = 0;			// enumerated states only used for Moga controllers
	private static final int MOGA_PRO = 1;
	private static final int GENERIC = 2;				// enumerated state only used for generic Android controllers
	
	private static HydraControllerListener mInstance_;
	
	private Controller mogaController;
	private SparseArray<InputDeviceState> mInputDeviceStates;	// Input Device States by device id
	/**
	 * Each new result of refreshGamePadConnectedState is compared against this, so the native side
	 * is told only when the pad type changes.
	 */
	private int gamePadConnectedState = NONE;					// set the type of game pad connected, one of the above identifiers
	
	// same for all Controllers
	public native void keyDown(int keyCode);
	
	/**
	 * Receives engine codes from getBBBKeyCode, so a key with no entry there arrives as 0.
	 */
	public native void keyUp(int keyCode);
	
	// stick and trigger values
	public native void axisValue(float x, float y, float rx, float ry, float lt, float rt);

	// native functions to call once the controller type has been identified
	public native void controllerType(int type);
	/**
	 * Receives the device name, or an empty string when no pad is found, in the same queued
	 * runnable as controllerType.
	 */
	public native void controllerName(String name);
	
	private Context mContext;
	private Activity mActivity;
	
	// GetInstance ===========================================================
	public static HydraControllerListener getInstance()
	{
		return mInstance_;
	}

	// HydraControllerListener ===============================================
	public HydraControllerListener(Activity activity)
	{
		mContext = activity.getApplicationContext();
		mActivity = activity;
		mInputDeviceStates = new SparseArray<InputDeviceState>();
		
		// Profiles must get their context before any InputDeviceState is built, since getProfile
		// reads files and resources through it.
		HydraControllerProfiles.setContext(mContext);
		
		// The MOGA controller is only handled below SDK 21
		if (Build.VERSION.SDK_INT < 21)
		{
			// Handle the moga controller
			try
			{
			    // If getInstance returns null, init fails or an IllegalArgumentException is
			    // thrown, mogaController stays null and refreshGamePadConnectedState tries the
			    // setup again on its next call.
			    mogaController = Controller.getInstance(mActivity);
			    if (mogaController != null && mogaController.init()) 
			    {
			    	Log.d(TAG, "mogaController init");
			    	mogaController.setListener(this, new Handler());
			    	mogaController.onResume();
			    }
			    else {
			    	Log.d(TAG, "mogaController null");
					mogaController = null;
			    }
			}
			catch (IllegalArgumentException iae)
		    {
			    Log.e(TAG, "Error initializing moga controller", iae);
			    mogaController = null;
		    }
		}
	}
	
	// Init ==================================================================
	public static void init(Activity activity)
	{
		// Each call builds a fresh instance and makes it the one the static methods forward to; an
		// earlier instance is only noted in the log.
		if (mInstance_ != null)
		{
			Log.d(TAG, "mInstance_ not null");
		}
		mInstance_ = new HydraControllerListener(activity);
	}
	
	// onDestroy =============================================================
	public static void onDestroy()
	{
		if (getInstance() != null)
		{
			getInstance().onDestroy_();
		}
	}
	
	public void onDestroy_()
	{
		if (mogaController != null)
		{
			mogaController.exit();
		}
	}
	
	// onResume ==============================================================
	public static void onResume()
	{
		if (getInstance() != null)
		{
			getInstance().onResume_();			
		}
	}
	
	public void onResume_()
	{
	    // Handle the moga controller
		if (mogaController != null)
		{
			// After resuming the MOGA link, the refresh reports to the native side any change in
			// the connected pad that happened while paused.
			mogaController.onResume();
		}
		this.refreshGamePadConnectedState();
	}
	
	// onPause ===============================================================
	public static void onPause()
	{
		if (getInstance() != null)
		{
			getInstance().onPause_();
		}
	}
	
	public void onPause_()
	{
		// Handle the moga controller
		if (mogaController != null)
		{
			mogaController.onPause();
		}
	}
	
	// dispatchKeyEvent ======================================================
	public static boolean dispatchKeyEvent(KeyEvent event)
	{
		// Before init the event is reported as not handled.
		if (getInstance() != null)
		{
			return getInstance().dispatchKeyEvent_(event); 
		}
		return false;
	}
	
	public boolean dispatchKeyEvent_(KeyEvent event)
	{
		// Only events from a device whose cached state is a gamepad are consumed: down and up go
		// through the device's profile and return true, while any other action, an unknown device
		// or a non-gamepad device returns false.
		InputDeviceState state = getInputDeviceState(event.getDeviceId());
        if (state != null && state.isGamePad)
        {
            switch (event.getAction())
            {
	            case KeyEvent.ACTION_DOWN:
	            {
	                state.onKeyDown(event.getKeyCode());
	                return true;
	            }
	            case KeyEvent.ACTION_UP:
	            {
	                state.onKeyUp(event.getKeyCode());
	                return true;
	            }
            }
        }
        return false;
	}
	
	// dispatchGenericMotionEvent ============================================
	public static void dispatchGenericMotionEvent(MotionEvent event)
	{
		if (getInstance() != null)
		{
			getInstance().dispatchGenericMotionEvent_(event);
		}
	}

	public void dispatchGenericMotionEvent_(MotionEvent event)
	{
		// Only joystick-source ACTION_MOVE events are considered; any other source or action is
		// ignored.
		if (0 != (event.getSource() & InputDevice.SOURCE_JOYSTICK) && 
			MotionEvent.ACTION_MOVE == event.getAction()) 
		{
            InputDeviceState state = getInputDeviceState(event.getDeviceId());
            
            if (state != null && state.isGamePad)
            {
                state.onJoystickMotion(event);
            }
        }
	}

	// ----------------------------------------------------------------------
	// onKeyEvent
	// ----------------------------------------------------------------------
	public void onKeyEvent(com.bda.controller.KeyEvent event)
	{
		// MOGA key events go to mogaState, which refreshGamePadConnectedState creates when a
		// Pocket or Pro is connected; if it is still null after the refresh, the event is dropped.
		if (mogaState == null)
		{
			refreshGamePadConnectedState();
		}
		if (mogaState != null)
		{
			switch (event.getAction())
			{
				case KeyEvent.ACTION_DOWN:
				{
					mogaState.onKeyDown(event.getKeyCode());
					break;
				}
				case KeyEvent.ACTION_UP:
				{
					mogaState.onKeyUp(event.getKeyCode());
					break;
				}
			}
		}
	}

	// ----------------------------------------------------------------------
	// onMotionEvent
	// ----------------------------------------------------------------------
	public void onMotionEvent(com.bda.controller.MotionEvent event)
	{
		// Same lazy refresh as onKeyEvent; the MOGA event is then read through reflection in
		// onJoystickMotion, which accepts any object with getAxisValue(int).
		if (mogaState == null)
		{
			refreshGamePadConnectedState();
		}
		if (mogaState != null)
		{
			mogaState.onJoystickMotion(event);
		}
	}

	// ----------------------------------------------------------------------
	// onStateEvent
	// ----------------------------------------------------------------------
	public void onStateEvent(StateEvent state)
	{
		// Only connection and disconnection trigger a refresh; other state events are just logged.
		Log.d(TAG, "MOGA State Event");
		if(state.getState() == StateEvent.STATE_CONNECTION) {
			if(state.getAction() == StateEvent.ACTION_CONNECTED || state.getAction() == StateEvent.ACTION_DISCONNECTED) {
				refreshGamePadConnectedState();
			}
		}
	}
	
	/**
	 * State for the connected MOGA pad, built anew on each refresh that sees a Pocket or Pro and
	 * cleared only when the controller reports disconnected.
	 */
	private InputDeviceState mogaState;
	// ----------------------------------------------------------------------
	// refreshGamePadConnectedState
	// ----------------------------------------------------------------------
	public void refreshGamePadConnectedState()
	{
		// Computes one of NONE, MOGA_POCKET, MOGA_PRO or GENERIC along with the matching device
		// name. The MOGA check runs first and the generic device scan second, so a generic gamepad
		// wins: with a MOGA Pro and a generic pad both connected, state ends as GENERIC and the
		// name is the generic pad's.
		int state = NONE;
		String connectedDeviceHash = "";
		// handle the moga controller
		if (Build.VERSION.SDK_INT < 21)
		{
			if (mogaController != null)
			{	
				if (mogaController.getState(Controller.STATE_CONNECTION) == Controller.ACTION_CONNECTED)
				{
					// Only the Pocket and Pro product versions are recognised here; another reads as
					// no pad.
					switch (mogaController.getState(Controller.STATE_CURRENT_PRODUCT_VERSION))
					{
						case Controller.ACTION_VERSION_MOGA:
							state = MOGA_POCKET;
							mogaState = new InputDeviceState("moga_pocket");
							break;
						case Controller.ACTION_VERSION_MOGAPRO:
							state = MOGA_PRO;
							mogaState = new InputDeviceState("moga_pro");
							break;
					}
					// With an unrecognised version, state is still NONE, so the name stays empty
					// instead of being read from mogaState, which may be null.
					connectedDeviceHash = (state == NONE) ? "" : mogaState.getDeviceHash();
				}
				else if (mogaController.getState(Controller.STATE_CONNECTION) == Controller.ACTION_DISCONNECTED)
				{
					mogaState = null;
				}
			}
			else {
				try
				{
				    // A MOGA controller that was not set up earlier gets another try here; on
				    // success the method returns at once, leaving the recorded state unchanged for
				    // this call and skipping the generic device scan.
				    mogaController = Controller.getInstance(mActivity);
				    if (mogaController != null && mogaController.init()) 
				    {
						Log.d(TAG, "refreshGamePadConnectedState: mogaController init");
						mogaController.setListener(this, new Handler());
						mogaController.onResume();
						return;
			    	} 
				    else 
				    {
						Log.d(TAG, "refreshGamePadConnectedState: mogaController is null");
						mogaController = null;
					}
				}
				catch (IllegalArgumentException iae)
			    {
				    Log.e(TAG, "Error initializing moga contoller", iae);
				    mogaController = null;
			    }
			}
		}
		
		// getInputDeviceState creates and caches a state for each device id on first sight, so
		// this scan also loads each device's profile once.
		for (int deviceNum: InputDevice.getDeviceIds())
		{
			if (getInputDeviceState(deviceNum).isGamePad)
			{
				state = GENERIC;
				connectedDeviceHash = getInputDeviceState(deviceNum).getDeviceHash();
				break; // only support first game pad found, so quit now
			}
		}
		// now set this as the permanent gamePad state and make the result known to the C++ side
		if (gamePadConnectedState != state)
		{
			gamePadConnectedState = state;

			Log.i(TAG, "Set Controller State: " + state);
			Log.i(TAG, "Set Controller Name: " + connectedDeviceHash);
			
			// The values go to HydraGame's queueEvent inside an anonymous runnable, which can only
			// capture final locals, hence these copies.
			final int finalState = state;
			final String finalHash = connectedDeviceHash;
			
			HydraGame.GetInstance().queueEvent( new Runnable() { 
				public void run() 
				{
					controllerType(finalState);
					controllerName(finalHash);
				}});
		}
	}
	
	// getInputDeviceState ==================================================================
	// Creates the state for a device on first use and drops it once the device is gone.
	private InputDeviceState getInputDeviceState(int deviceId)
	{
	    // A cached entry lives only while InputDevice.getDevice still finds the id; a device that
	    // returns under a new id gets a fresh state and profile lookup.
	    InputDeviceState state = mInputDeviceStates.get(deviceId);
	    if (state == null)
	    {
	        final InputDevice device = InputDevice.getDevice(deviceId);
	        if (device == null)
	        {
	        	return null;
	        }
	        
	        state = new InputDeviceState(device);
	        mInputDeviceStates.put(deviceId, state);
	    }
	    else
	    {
	    	final InputDevice device = InputDevice.getDevice(deviceId);
	        if (device == null)
	        {
	            mInputDeviceStates.delete(deviceId);
	            return null;
	        }
	    }
	    return state;
	} 

	/**
	 * Dead zone: values strictly between -0.1 and 0.1 become 0, so 0.05 and -0.09 read as 0, while
	 * 0.1 and -0.3 pass through unchanged.
	 */
	private float smoothJoyStickValue(float value)
	{
		if (value < 0.1f && value > -0.1f)
			return 0;
		else
			return value;
	}
	
	/**
	 * Translates an Android key code, as produced by a profile, into the code the native keyDown
	 * and keyUp expect; any key not listed, including the -1 that convertValue gives for an
	 * unmapped name, returns 0.
	 */
	private int getBBBKeyCode(int key)
	{
		switch (key)
		{
			case KeyEvent.KEYCODE_BACK: return 70;
			
			// DPad Keys
			case KeyEvent.KEYCODE_DPAD_UP: return 2;
			case KeyEvent.KEYCODE_DPAD_DOWN: return 3;
			case KeyEvent.KEYCODE_DPAD_LEFT: return 4;
			case KeyEvent.KEYCODE_DPAD_RIGHT: return 5;
				
			case KeyEvent.KEYCODE_BUTTON_START: return 6;
			case KeyEvent.KEYCODE_BUTTON_SELECT: return 7;
			
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: return 78;
			case KeyEvent.KEYCODE_BUTTON_A: return 30;
			case KeyEvent.KEYCODE_BUTTON_B: return 31;
			case KeyEvent.KEYCODE_BUTTON_X: return 53;
			case KeyEvent.KEYCODE_BUTTON_Y: return 54;
			
			case KeyEvent.KEYCODE_BUTTON_L1: return 41;
			case KeyEvent.KEYCODE_BUTTON_R1: return 47;
		}
		
		return 0;
	}


	
	/**
	 * Per-device input state: the joystick axes to read, the name used for profile lookup and
	 * logs, the profile itself, and whether the device counts as a gamepad. As an inner class it
	 * calls the outer native methods and refreshGamePadConnectedState directly.
	 */
	private class InputDeviceState
	{
	    private final int[] mAxes;
	    private final String mDeviceName;
	    private final HydraControllerProfiles.Profile mProfile;
	    public boolean isGamePad;
	    
	    /**
	     * Builds state for an Android input device. Joystick axes are counted in a first pass so
	     * mAxes can be sized exactly, then filled in a second pass in the order getMotionRanges
	     * lists them.
	     */
	    public InputDeviceState(InputDevice device)
	    {
	    	isGamePad = false;
	    	mDeviceName = device.getName();
	    	final List<InputDevice.MotionRange> ranges;
	    	int axesCount;
	    	try {
	    		axesCount = 0;
	    		ranges = device.getMotionRanges();
	    		// Count the motion ranges of the joystick source
	    		for (InputDevice.MotionRange range : ranges)
	    		{
	    			if (0 != (range.getSource() & InputDevice.SOURCE_JOYSTICK))
	    			{
	    				axesCount++;
	    			}
	    		}
	    	} catch (NoSuchMethodError eve) {
	    		// On platforms without getMotionRanges, the device is kept with no axes and an
	    		// empty profile and is never a gamepad.
	    		Log.i(TAG, "OLD ANDROID VERSION DETECTED");
	    		isGamePad = false;
	    		mProfile = new HydraControllerProfiles.Profile(getDeviceHash());
	    		mAxes = new int[0];
	    		return;
	    	}
	    	
	    	mAxes = new int[axesCount];
	    	int j = 0;
	    	for (InputDevice.MotionRange range : ranges)
	    	{
	    	   if (0 != (range.getSource() & InputDevice.SOURCE_JOYSTICK))
	    	   {
	    	       mAxes[j++] = range.getAxis();
	    	   }
	    	}
	    	
	    	// A device counts as a gamepad only if it has a joystick source and getProfile
	    	// returned a non-empty profile, which may come from getProfile's default fallback.
	    	if (0 != (device.getSources() & InputDevice.SOURCE_JOYSTICK)) 
	    	{
	            Log.i(TAG, "GamePad Found: " + mDeviceName);
	        	mProfile = HydraControllerProfiles.getProfile(getDeviceHash());
	            isGamePad = !mProfile.isEmpty();	
	        }
	    	else
	    	{
	    		mProfile = new HydraControllerProfiles.Profile(getDeviceHash());
	    		isGamePad = false;
	    	}
	    }
	    
		
	    /**
	     * The device name doubles as the key for profile lookup and as the name sent to
	     * controllerName.
	     */
	    public String getDeviceHash()
	    {
	    	return mDeviceName;
	    }
		
		
		
	    // State for a MOGA controller, which always reports the same six axes.
		public InputDeviceState(String deviceName)
	    {
	    	// Unlike the device constructor, this one marks the pad as a gamepad even when the
	    	// profile is empty, in which case its input is only logged.
	    	isGamePad = false;
	    	mDeviceName = deviceName;

	    	mAxes=new int[6];
	    	mAxes[0] = MotionEvent.AXIS_X;
	    	mAxes[1] = MotionEvent.AXIS_Y;
	    	mAxes[2] = MotionEvent.AXIS_Z;
	    	mAxes[3] = MotionEvent.AXIS_RZ;
	    	mAxes[4] = MotionEvent.AXIS_LTRIGGER;
	    	mAxes[5] = MotionEvent.AXIS_RTRIGGER;
	    	

	        Log.i(TAG, "GamePad Found: " + mDeviceName);
	        mProfile = HydraControllerProfiles.getProfile(getDeviceHash());
	        isGamePad = true;	
	    }

	    
	    
	    
	    
	    
	    /**
	     * With no pad recorded yet, the connection state is refreshed first. With a profile, the
	     * key is looked up by its keyCodeToString name and the mapped Android code is turned into
	     * an engine code; for example, an entry mapping KEYCODE_BUTTON_1 to the value of
	     * KEYCODE_BUTTON_A ends in keyDown(30). An unmapped name yields keyDown(0).
	     */
	    public void onKeyDown(int keyCode)
	    {
	    	if (gamePadConnectedState == NONE)
			{
				refreshGamePadConnectedState();
			}
	        if (mProfile.isEmpty())
	        {
	        	Log.i(TAG, mDeviceName + " - Key Down: " + KeyEvent.keyCodeToString(keyCode));
	        }
	        else
	        {
	        	int key = mProfile.convertValue(KeyEvent.keyCodeToString(keyCode));
	        	// Key Down is not passed on for the back key.
	        	if (KeyEvent.KEYCODE_BACK == key) 
					{
						Log.i(TAG, mDeviceName + " - Ignore Key Down for " + KeyEvent.keyCodeToString(keyCode));
					} 
					else 
					{
						keyDown(getBBBKeyCode(key));
					}
	        }
	    }
		
	    
	    
	    
	    
	    /**
	     * Mirrors onKeyDown, except that a key mapped to BACK is still sent, as keyUp(70), so on
	     * this path the native side receives the back press only on release.
	     */
	    public void onKeyUp(int keyCode)
	    {
	    	if (gamePadConnectedState == NONE)
			{
				refreshGamePadConnectedState();
			}
	    	if (mProfile.isEmpty())
	        {
	        	Log.i(TAG, mDeviceName + " - Key Up: " + KeyEvent.keyCodeToString(keyCode));
	        }
	        else
	        {
	        	int key = mProfile.convertValue(KeyEvent.keyCodeToString(keyCode));
	        	// Key Up is passed on for the back key as well.
				if (KeyEvent.KEYCODE_BACK == key) 
				{
					Log.i(TAG, mDeviceName + " - Allow Key Up for " + KeyEvent.keyCodeToString(keyCode));
				}
	        	keyUp(getBBBKeyCode(key));
	        }
	    }
	    
	    
	    
	    
	    
	    /**
	     * Takes Object so one method serves both Android and MOGA motion events, finding
	     * getAxisValue(int) by reflection on the event's class. With an empty profile each axis
	     * value is only logged. Otherwise each axis name, such as AXIS_Z, is mapped through the
	     * profile to a target axis, dead-zoned and stored; names that map elsewhere or not at all
	     * are skipped, and slots left unfilled are sent as 0.
	     */
	    public void onJoystickMotion(Object event)
	    {
	    	if (gamePadConnectedState == NONE)
			{
				refreshGamePadConnectedState();
			}
	    	try {
		        Method getAxis = event.getClass().getMethod("getAxisValue", int.class);
				int axisNum = 0;
		        
				if (mProfile.isEmpty())
				{
					StringBuilder message= new StringBuilder();
		    		message.append(mDeviceName).append("\n");
		    		
		    		for (axisNum = 0; axisNum < mAxes.length; axisNum++)
			        {
			            final int axis = mAxes[axisNum];
			            message.append("  ").append(MotionEvent.axisToString(axis)).append(": ")
			                    .append(getAxis.invoke(event, axis)).append("\n");
			        }
		    		Log.i(TAG, message.toString());
				}
				else
				{
					float leftStickX = 0;
					float leftStickY = 0;
					float rightStickX = 0;
					float rightStickY = 0;
					float rTrigger = 0;
					float lTrigger = 0;
					for (axisNum = 0; axisNum < mAxes.length; axisNum++)
			        {
						final int axis = mAxes[axisNum];
						// Stick Axis
						int key = mProfile.convertValue(MotionEvent.axisToString(axis));
						switch (key)
						{
							case MotionEvent.AXIS_X:
							{
								// invoke returns a boxed Float, which this cast unboxes.
								leftStickX = smoothJoyStickValue((float)getAxis.invoke(event, axis));
								break;
							}
							case MotionEvent.AXIS_Y:
							{
								leftStickY = smoothJoyStickValue((float)getAxis.invoke(event, axis));
								break;
							}
							case MotionEvent.AXIS_Z:
							{
								rightStickX = smoothJoyStickValue((float)getAxis.invoke(event, axis));
								break;
							}
							case MotionEvent.AXIS_RZ:
							{
								rightStickY = smoothJoyStickValue((float)getAxis.invoke(event, axis));
								break;
							}
							case MotionEvent.AXIS_LTRIGGER:
							{
								lTrigger = smoothJoyStickValue((float)getAxis.invoke(event, axis));
								break;
							}
							case MotionEvent.AXIS_RTRIGGER:
							{
								rTrigger = smoothJoyStickValue((float)getAxis.invoke(event, axis));
								break;
							}
						}
			        }
					// All six values go out in one call per motion event, even when only one axis
					// moved.
					axisValue(leftStickX, leftStickY, rightStickX, rightStickY, lTrigger, rTrigger);
				}
			} catch (InvocationTargetException ite) {
		        // just catch it and give up
		        ite.printStackTrace();
		    } catch (IllegalAccessException ie) {
		        // just catch it and give up
		    	ie.printStackTrace();
		    } catch (NoSuchMethodException nsme) {
		        // just catch it and give up
		    	nsme.printStackTrace();
		    }
	    }
	    



	    
	}


}
