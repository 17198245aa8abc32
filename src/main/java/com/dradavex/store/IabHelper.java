/*
 * Binds to the billing service in startSetup, confirms version 3 in-app support, and only then
 * marks setup done. Purchase, query, consume and a matching activity result throw
 * IllegalStateException until that flag is set. A purchase flow stores its request code and
 * listener, and the matching activity result clears them and reports once. Queries and consumes
 * take a copy of the service and package name, work on a new thread, and post their result to a
 * main-looper Handler. dispose unbinds and sets mDisposed, which silences a late connection and
 * any result still in flight.
 */
package com.dradavex.store;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the store's billing service for in-app products. Every purchase the service reports is
 * checked against the app's public key (SHA1withRSA over the purchase JSON); one whose signature
 * does not hold is refused. Queries and consumes run off the UI thread and report back on it.
 * An answer without RESPONSE_CODE counts as OK.
 */
public class IabHelper
{
	// The billing service's response codes
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * Also used by the helper itself when binding fails or the service interface is null.
	 */
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// The helper's own codes
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	/**
	 * Negative, unlike the service codes defined above, so a caller can tell a helper-side failure
	 * from a service answer.
	 */
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;

	/**
	 * Passed on every service call; setup fails unless the service answers OK for this version
	 * with in-app products.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	static final String BIND_PACKAGE = "com.android.vending";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, IabPurchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(IabPurchase purchase, IabResult result);
	}

	Context mContext;
	String mSignatureBase64;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	boolean mSetupDone = false;
	/**
	 * Never cleared once set, while mSetupDone goes back to false in dispose.
	 */
	boolean mDisposed = false;
	/**
	 * Bound to the main looper, so results from the worker threads arrive on the UI thread
	 * whichever thread built the helper.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	// The purchase flow waiting for its activity result
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey)
	{
		// Keeps the application context rather than the one passed in; binding, unbinding and
		// getPackageName all go through it.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		// After a failed setup this flag is still false and setup may be tried again; after
		// dispose it is false too, but the new connection is ignored because mDisposed stays true.
		if(mSetupDone)
		{
			throw new IllegalStateException("IAB helper is already set up.");
		}

		ServiceConnection conn = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				// A connection that arrives after dispose is dropped without calling the listener.
				if(mDisposed)
				{
					return;
				}
				mService = IInAppBillingService.Stub.asInterface(service);
				if(mService == null)
				{
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
					return;
				}

				try
				{
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					if(response != BILLING_RESPONSE_RESULT_OK)
					{
						listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
						return;
					}
				}
				catch(RemoteException e)
				{
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
					return;
				}

				// Set only once support is confirmed, so success here means later operations pass
				// checkSetupDone.
				mSetupDone = true;
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}

			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
			}
		};

		Intent serviceIntent = new Intent(BIND_ACTION);
		serviceIntent.setPackage(BIND_PACKAGE);
		// When binding is refused the listener hears at once, on this thread, and mServiceConn
		// stays null so dispose will not unbind.
		if(mContext.bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE))
		{
			mServiceConn = conn;
		}
		else
		{
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose()
	{
		mSetupDone = false;
		// Only a successful bindService left a connection to undo, so dispose also works when
		// setup never bound.
		if(mServiceConn != null)
		{
			mContext.unbindService(mServiceConn);
		}
		mDisposed = true;
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	void checkSetupDone(String operation)
	{
		if(!mSetupDone)
		{
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		checkSetupDone("launchPurchaseFlow");

		try
		{
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			if(response != BILLING_RESPONSE_RESULT_OK)
			{
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}

			PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// handleActivityResult matches a result by this request code; the listener held here
			// is the one it reports to.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch(IntentSender.SendIntentException e)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
		catch(RemoteException e)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results of other requests, or results arriving with no flow waiting, return false before
		// checkSetupDone. Unrelated results therefore never throw and are left for other handlers.
		if((requestCode != mRequestCode) || (mPurchaseListener == null))
		{
			return false;
		}
		checkSetupDone("handleActivityResult");

		// One result per purchase flow
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		// The checks run in order: cancellation, missing data, error codes, missing fields,
		// parsing, then signature; the first that fails is the one reported.
		if(resultCode == Activity.RESULT_CANCELED)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		if(data == null)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}

		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if((resultCode != Activity.RESULT_OK) || (response != BILLING_RESPONSE_RESULT_OK))
		{
			// Example: RESULT_OK with response 7 reports 7; some other result code with response 0
			// reports IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
			int code = (response != BILLING_RESPONSE_RESULT_OK) ? response : IABHELPER_UNKNOWN_PURCHASE_RESPONSE;
			listener.onIabPurchaseFinished(new IabResult(code, "Problem purchasing item."), null);
			return true;
		}

		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if((purchaseData == null) || (dataSignature == null))
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
			return true;
		}

		IabPurchase purchase;
		try
		{
			// Parsed before the signature check so a verification failure can name the sku;
			// malformed data is reported as a bad response instead.
			purchase = new IabPurchase(purchaseData, dataSignature);
		}
		catch(JSONException e)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			return true;
		}

		// The raw string from the intent is checked, not anything rebuilt from the parsed object,
		// since the signature covers those exact bytes.
		if(!verifyPurchase(purchaseData, dataSignature))
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), null);
			return true;
		}

		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		return true;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		checkSetupDone("queryInventory");

		// The worker uses these copies, so a later dispose that clears mService does not change
		// the service it calls.
		final IInAppBillingService service = mService;
		final String packageName = mContext.getPackageName();
		new Thread(new Runnable()
		{
			public void run()
			{
				final Inventory inv = new Inventory();
				IabResult result;
				try
				{
					result = queryPurchases(service, packageName, inv);
				}
				catch(RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				}
				catch(JSONException e)
				{
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}

				final IabResult fResult = result;
				mHandler.post(new Runnable()
				{
					public void run()
					{
						if(!mDisposed)
						{
							// A failed result comes with a null inventory, even if some purchases
							// were added before the failure.
							listener.onQueryInventoryFinished(fResult, fResult.isFailure() ? null : inv);
						}
					}
				});
			}
		}, "IabHelper query").start();
	}

	IabResult queryPurchases(IInAppBillingService service, String packageName, Inventory inv) throws RemoteException, JSONException
	{
		Bundle ownedItems = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
		int response = ownedItems.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if(response != BILLING_RESPONSE_RESULT_OK)
		{
			return new IabResult(response, "Error refreshing inventory (querying owned items).");
		}

		ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		// Both lists must be present and of equal size, since the data and signature at each index
		// belong together.
		if((purchaseDataList == null) || (signatureList == null) || (purchaseDataList.size() != signatureList.size()))
		{
			return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
		}

		for(int i = 0; i < purchaseDataList.size(); i++)
		{
			String purchaseData = purchaseDataList.get(i);
			String signature = signatureList.get(i);
			// A purchase whose signature fails is left out and logged; the query still succeeds
			// with the rest.
			if(verifyPurchase(purchaseData, signature))
			{
				inv.addPurchase(new IabPurchase(purchaseData, signature));
			}
			else
			{
				Log.w("IabHelper", "Purchase signature verification failed, not adding item: " + purchaseData);
			}
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	public void consumeAsync(final IabPurchase purchase, final OnConsumeFinishedListener listener)
	{
		checkSetupDone("consume");

		final IInAppBillingService service = mService;
		final String packageName = mContext.getPackageName();
		new Thread(new Runnable()
		{
			public void run()
			{
				IabResult result;
				String token = purchase.getToken();
				// A null or empty token fails without calling the service.
				if(TextUtils.isEmpty(token))
				{
					result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
				}
				else
				{
					try
					{
						int response = service.consumePurchase(API_VERSION, packageName, token);
						// The service's code becomes the result code unchanged, whatever its
						// value.
						result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK) ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
					}
					catch(RemoteException e)
					{
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase.getSku());
					}
				}

				final IabResult fResult = result;
				mHandler.post(new Runnable()
				{
					public void run()
					{
						// Dropped after dispose, like query results.
						if(!mDisposed)
						{
							listener.onConsumeFinished(purchase, fResult);
						}
					}
				});
			}
		}, "IabHelper consume").start();
	}

	// True when the signature is the app's key's SHA1withRSA signature of the purchase data
	boolean verifyPurchase(String signedData, String signature)
	{
		try
		{
			// The key is decoded and parsed on every call. Any exception, including an unreadable
			// key or signature, counts as not verified, so a bad key makes every purchase fail the
			// check.
			byte[] decodedKey = Base64.decode(mSignatureBase64, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch(Exception e)
		{
			Log.e("IabHelper", "Purchase signature could not be checked: " + e);
			return false;
		}
	}
}
