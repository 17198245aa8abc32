// Stand-in for the MOGA controller SDK's motion event (com.bda.controller): the pad's stick and
// trigger positions, by Android axis id.
package com.bda.controller;

public class MotionEvent
{
	private final float[] mValues;

	/** values[axis] is the position of that Android axis id; axes beyond the array read 0 */
	public MotionEvent(float[] values)
	{
		mValues = values.clone();
	}

	public float getAxisValue(int axis)
	{
		return (axis >= 0 && axis < mValues.length) ? mValues[axis] : 0;
	}
}
