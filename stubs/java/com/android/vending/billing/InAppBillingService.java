/*
 * Stand-in for the store's billing service: it answers unpaid. Billing is supported, nothing is
 * owned, nothing can be consumed, and a purchase goes to the stand-in purchase screen, which
 * ends it cancelled.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class InAppBillingService extends Service
{
	static final int RESULT_OK = 0;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub()
	{
		public int isBillingSupported(int apiVersion, String packageName, String type)
		{
			return RESULT_OK;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
		{
			Intent screen = new Intent(InAppBillingService.this, PurchaseScreen.class);
			screen.putExtra("sku", sku);
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", RESULT_OK);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
			return answer;
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
		{
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", RESULT_OK);
			// All lists are empty whatever the arguments, unlike the store's service, which lists
			// what the account owns.
			answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
			answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
			return answer;
		}

		public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
		{
			// Every token gives 8, item not owned, since this stub records no purchases.
			return RESULT_ITEM_NOT_OWNED;
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}
}
