package com.dradavex.hydrastore;

/**
 * A purchase as native code sees it: the product, and the store's data and signature that native
 * code checks before it asks for the purchase to be consumed.
 */
public class Purchase
{
	protected String mSku;
	protected String mOriginalJson;
	protected String mSignature;

	public Purchase(String sku, String originalJson, String signature)
	{
		mSku = sku;
		mOriginalJson = originalJson;
		mSignature = signature;
	}

	public String getSku()
	{
		return mSku;
	}

	public String getOriginalJson()
	{
		return mOriginalJson;
	}

	public String getSignature()
	{
		return mSignature;
	}
}
