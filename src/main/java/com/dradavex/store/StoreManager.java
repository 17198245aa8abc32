/*
 * Wraps an IabHelper to run in-app billing for the HydraStore base manager. The constructor builds
 * the helper from a public key read out of shared preferences and starts setup. requestPurchase,
 * checkPurchases and consumePurchase start helper operations whose results come back through the
 * four listener callbacks this class implements. From those callbacks, purchases go to the base
 * class's validatePurchase, cancellations to cancelledPurchase and finished consumes to
 * removeAndValidateNext. handleActivityResult lets the host activity pass its results on to the
 * helper, and after destroy each request method returns without acting.
 */
package com.dradavex.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dradavex.hydrastore.BaseManager;
import com.dradavex.hydrastore.HydraStore;
import com.dradavex.hydrastore.Purchase;

import java.util.Iterator;
import java.util.List;

public class StoreManager extends BaseManager implements IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnConsumeFinishedListener
{
	/**
	 * Null after destroy; each request method and each queued UI-thread runnable checks it before
	 * use.
	 */
	IabHelper mHelper;
	/**
	 * When true, inventory purchases are validated only if their developer payload equals the
	 * HydraStore payload; when false, every non-null purchase is validated.
	 */
	boolean doUserCheck = true;
	/**
	 * Static, so it holds the last requested id across instances; it is read only when a purchase
	 * is cancelled, to tell the base class which item it was.
	 */
	static String mPurchaseId;

	public StoreManager(Context context, Activity activity)
	{
		super(context, activity);

		// Get shared pref for base 64 key
		SharedPreferences settings = mContext.getSharedPreferences("store.google", 0);
		// The key is the concatenation of three preference entries, and a missing entry
		// contributes an empty string.
		String base64EncodedPublicKey = settings.getString("v", "") + settings.getString("3", "") + settings.getString("b", "");
		mHelper = new IabHelper(mContext, base64EncodedPublicKey);
		try
		{
			// An IllegalStateException here is only logged; a setup result reported by the helper
			// arrives in onIabSetupFinished.
			mHelper.startSetup(this);
		}
		catch(IllegalStateException ise)
		{
			Log.e("HydraStore", "Exception starting IabHelper: ", ise);
		}
	}

	public void destroy()
	{
		// Completely destroy helper
		if(mHelper != null)
		{
			mHelper.dispose();
			// Nulling the field makes later calls, and runnables already posted to the UI thread,
			// return without touching the disposed helper.
			mHelper = null;
		}
	}

	public void setDoUserCheck(boolean doCheck)
	{
		doUserCheck = doCheck;
	}

	public void requestPurchase(final String purchaseId)
	{
        Log.d("HydraStore", "Request Purchase: " + purchaseId);

		String payload = HydraStore.getInstance().getPayload();
		// No purchase starts without a payload, since onQueryInventoryFinished later compares
		// purchases against this same payload.
		if((mHelper == null) || (payload == null))
		{
			return;
		}

		// Stored before launching so onIabPurchaseFinished can report this id if the flow ends in
		// a cancellation.
		mPurchaseId = purchaseId;
        try
        {
			// 10001 is the request code handed to the helper, and the activity result carrying it
			// has to come back through handleActivityResult.
			mHelper.launchPurchaseFlow(mActivity, purchaseId, 10001, this, payload);
        }
        catch(IllegalStateException ise)
        {
			Log.e("HydraStore", "Exception while launching purchase flow");
			ise.printStackTrace();

			// Show help text
			mActivity.runOnUiThread(new Runnable()
			{
				@SuppressWarnings("deprecation")
				public void run() 
				{
					// Dialogs must be built on the UI thread, hence runOnUiThread; the OK listener
					// is empty, so the button does nothing but close the dialog.
					AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
					alertDialog.setTitle(mContext.getString(R.string.purchase_failed_title));
					alertDialog.setMessage(mContext.getString(R.string.purchase_failed_message));
					alertDialog.setButton(mContext.getString(R.string.billing_button_ok), new DialogInterface.OnClickListener()
					{
                        public void onClick(DialogInterface dialog, int which) 
						{
						}
					});
					alertDialog.show();
				}
			});
       }
	}

	public void checkPurchases()
	{
		if(mHelper == null)
		{
			return;
		}

		// Captured because inside the anonymous Runnable "this" would be the runnable, not the
		// manager.
		final IabHelper.QueryInventoryFinishedListener manager = this;

		// Query on the UI thread
		mActivity.runOnUiThread(new Runnable() 
		{
			public void run()
			{
				// Rechecked because destroy may run between posting the runnable and its
				// execution.
				if(mHelper != null)
				{
					try
					{
						mHelper.queryInventoryAsync(manager);
					}
			        catch(IllegalStateException ise)
			        {
						Log.e("HydraStore", "Exception while querying inventory");
						ise.printStackTrace();
					}
				}
			}
		});
	}

	public void consumePurchase(final Purchase purchase)
	{
		if((mHelper == null) || (purchase == null))
		{
			return;
		}

		// The cast requires that the Purchase passed in is an IabPurchase, such as one this
		// manager handed to validatePurchase.
		final IabPurchase fPurchase = (IabPurchase)purchase;

		// Consume on the UI thread
		final IabHelper.OnConsumeFinishedListener manager = this;
		mActivity.runOnUiThread(new Runnable() 
		{
			public void run()
			{
				if(mHelper != null)
				{
					try
					{
						mHelper.consumeAsync(fPurchase, manager);
					}
			        catch(IllegalStateException ise)
			        {
						Log.e("HydraStore", "Exception while trying to consume purchase");
						ise.printStackTrace();
					}
				}
			}
		});
	}

	// IAB Helper requires handling the activity result
	public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(mHelper != null)
		{
	        try
	        {
	            mHelper.handleActivityResult(requestCode, resultCode, data);
	        }
	        catch(IllegalStateException ise)
	        {
	            Log.e("HydraStore", "Exception while handling activity result");
				ise.printStackTrace();
	        }
		}
    }

	private void displayBillingUnsupported()
	{
		SharedPreferences settings = mContext.getSharedPreferences("store.google", 0);
		// Defaults to true so the first billing failure shows the dialog; the flag is then
		// cleared, so later failures stay silent, even across app restarts.
		Boolean displayUnsupported = settings.getBoolean("displayUnsupported", true);
		if(displayUnsupported == true)
		{
			// Written before the dialog is posted, so the message is offered at most once per
			// install.
			settings.edit().putBoolean("displayUnsupported", false).commit();
    		mActivity.runOnUiThread(new Runnable()
    		{
    			@SuppressWarnings("deprecation")
    			public void run() 
    			{
    				AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
    				alertDialog.setTitle(mContext.getString(R.string.billing_not_supported_title));
    				alertDialog.setMessage(mContext.getString(R.string.billing_not_supported_message));
    				alertDialog.setButton(mContext.getString(R.string.billing_button_ok), new DialogInterface.OnClickListener() 
    				{
    					public void onClick(DialogInterface dialog, int which)
    					{
    					}
    				});
    				alertDialog.show();
    			}
    		});
		}
	}

	// Called when setup is finished
	public void onIabSetupFinished(IabResult result)
	{
		// A null result counts as success, and success needs no further action here.
		if((result != null) && (result.isFailure()) )
		{
			Log.e("HydraStore", "Problem setting up in-app billing: " + result);
			displayBillingUnsupported();
			return;
		}
	}

	// Called when listener queries for inventory items
	public void onQueryInventoryFinished(IabResult result, Inventory inventory)
	{
		if ((result != null) && (result.isFailure()))
		{
			// handle error
			Log.e("HydraStore", "Failed to query inventory: " + result);
			return;
		}

		// A null inventory or a null purchase list ends processing without any call to the base
		// class.
		List<IabPurchase> purchases = null;
		if(inventory != null)
		{
			purchases = inventory.getAllPurchases();
		}

		if(purchases == null)
		{
			return;
		}

		Log.d("HydraStore", "Check purchases: " + purchases.size());
		Iterator<IabPurchase> it = purchases.iterator();
		while(it.hasNext())
		{
			IabPurchase purchase = it.next();
			if(purchase != null)
			{
				String payload = purchase.getDeveloperPayload(); // May be null
				// Example: with doUserCheck true and a HydraStore payload "abc", a purchase with
				// payload "abc" is validated, while one with "xyz" or null is skipped.
				if(doUserCheck == false)
				{
					validatePurchase(purchase);
				}
				else if((payload != null) && (payload.equals(HydraStore.getInstance().getPayload())))
				{
					validatePurchase(purchase);
				}
			}
		}
	}

	// Called when purchase is finished
	public void onIabPurchaseFinished(IabResult result, IabPurchase purchase)
	{
		if(result.isFailure())
		{
			Log.e("HydraStore", "Problem requesting purchase: " + result);

			if(result.getResponse() == -1005) // user cancelled
			{
				// Only a cancellation notifies the base class; any other failure is just logged.
				cancelledPurchase(mPurchaseId);
			}

			return;
		}

		validatePurchase(purchase);
	}

	// Called when consume purchase is finished
	public void onConsumeFinished(IabPurchase purchase, IabResult result)
	{
		if(result.isFailure() == true)
		{
			Log.e("HydraStore", "Problem comsuming purchase: " + result);
		}

		// Runs whether or not the consume failed, so a failed consume still moves processing on to
		// the next purchase.
		removeAndValidateNext(purchase);
	}
}
