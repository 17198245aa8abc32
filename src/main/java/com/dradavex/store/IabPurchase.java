package com.dradavex.store;

import com.dradavex.hydrastore.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase read from the billing service's JSON, which carries the product id, the token that
 * consumes it and the developer payload given when it was bought.
 */
public class IabPurchase extends Purchase
{
	String mToken;
	String mDeveloperPayload;

	public IabPurchase(String jsonPurchaseInfo, String signature) throws JSONException
	{
		this(new JSONObject(jsonPurchaseInfo), jsonPurchaseInfo, signature);
	}

	private IabPurchase(JSONObject o, String jsonPurchaseInfo, String signature)
	{
		super(o.optString("productId"), jsonPurchaseInfo, signature);
		mToken = o.optString("purchaseToken");
		mDeveloperPayload = o.optString("developerPayload", null);
	}

	public String getToken()
	{
		return mToken;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}
}
