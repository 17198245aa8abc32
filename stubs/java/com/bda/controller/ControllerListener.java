// Stand-in for the MOGA controller SDK's listener interface (com.bda.controller), which the device
// service calls with the pad's input and connection changes.
package com.bda.controller;

public interface ControllerListener
{
	public void onKeyEvent(KeyEvent event);

	public void onMotionEvent(MotionEvent event);

	public void onStateEvent(StateEvent event);
}
