package com.dradavex.store;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases the billing service reported as owned, whose signatures held.
 */
public class Inventory
{
	List<IabPurchase> mPurchases = new ArrayList<IabPurchase>();

	void addPurchase(IabPurchase purchase)
	{
		mPurchases.add(purchase);
	}

	public List<IabPurchase> getAllPurchases()
	{
		return new ArrayList<IabPurchase>(mPurchases);
	}
}
