package com.dradavex.hydrastore;

import android.content.Intent;

/**
 * The store's entry for native code. Native code sets the payload that purchases carry, and calls
 * the store through the methods here; it hears of cancelled purchases and of purchases to
 * validate through the natives.
 */
public class HydraStore
{
	static HydraStore mInstance;

	BaseManager mManager;
	String mPayload;

	public HydraStore(BaseManager manager)
	{
		mManager = manager;
		mInstance = this;
	}

	public static HydraStore getInstance()
	{
		return mInstance;
	}

	// Set by native code, normally to something that names the player
	public void setPayload(String payload)
	{
		mPayload = payload;
	}

	public String getPayload()
	{
		return mPayload;
	}

	public void requestPurchase(String purchaseId)
	{
		mManager.requestPurchase(purchaseId);
	}

	public void checkPurchases()
	{
		mManager.checkPurchases();
	}

	public void consumePurchase(Purchase purchase)
	{
		mManager.consumePurchase(purchase);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		mManager.handleActivityResult(requestCode, resultCode, data);
	}

	public void destroy()
	{
		mManager.destroy();
	}

	public void setDoUserCheck(boolean doCheck)
	{
		mManager.setDoUserCheck(doCheck);
	}

	// Native code checks the purchase, then consumes it with consumePurchase
	native void onValidatePurchase(Purchase purchase);
	native void onPurchaseCancelled(String purchaseId);
}
