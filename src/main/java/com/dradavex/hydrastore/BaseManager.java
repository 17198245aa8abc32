package com.dradavex.hydrastore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.LinkedList;

/**
 * A store behind HydraStore. Purchases wait here in the order they came and are handed to native
 * code one at a time for validation; consuming the one native code holds moves on to the next.
 */
public abstract class BaseManager
{
	protected Context mContext;
	protected Activity mActivity;

	// The first purchase is the one native code is validating
	final LinkedList<Purchase> mPurchases = new LinkedList<Purchase>();

	public BaseManager(Context context, Activity activity)
	{
		mContext = context;
		mActivity = activity;
	}

	public abstract void requestPurchase(String purchaseId);
	public abstract void checkPurchases();
	public abstract void consumePurchase(Purchase purchase);
	public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);
	public abstract void destroy();
	public abstract void setDoUserCheck(boolean doCheck);

	protected void validatePurchase(Purchase purchase)
	{
		boolean first;
		synchronized(mPurchases)
		{
			mPurchases.add(purchase);
			first = (mPurchases.size() == 1);
		}

		// The others wait until native code is done with the first
		if(first)
		{
			HydraStore.getInstance().onValidatePurchase(purchase);
		}
	}

	protected void cancelledPurchase(String purchaseId)
	{
		HydraStore.getInstance().onPurchaseCancelled(purchaseId);
	}

	protected void removeAndValidateNext(Purchase purchase)
	{
		Purchase next = null;
		synchronized(mPurchases)
		{
			boolean wasFirst = (!mPurchases.isEmpty()) && (mPurchases.getFirst() == purchase);
			if(!mPurchases.remove(purchase))
			{
				Log.w("HydraStore", "Purchase was not waiting: " + purchase.getSku());
			}

			// Only when native code was holding this one is the next handed over
			if(wasFirst && !mPurchases.isEmpty())
			{
				next = mPurchases.getFirst();
			}
		}

		if(next != null)
		{
			HydraStore.getInstance().onValidatePurchase(next);
		}
	}
}
