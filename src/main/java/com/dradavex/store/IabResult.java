package com.dradavex.store;

/**
 * The outcome of a billing operation: the billing service's response code, or one of IabHelper's
 * own codes (below zero), with a message.
 */
public class IabResult
{
	int mResponse;
	String mMessage;

	public IabResult(int response, String message)
	{
		mResponse = response;
		mMessage = message + " (response: " + response + ")";
	}

	public int getResponse()
	{
		return mResponse;
	}

	public boolean isFailure()
	{
		return mResponse != IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public String toString()
	{
		return "IabResult: " + mMessage;
	}
}
