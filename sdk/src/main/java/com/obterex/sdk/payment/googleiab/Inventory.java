package com.obterex.sdk.payment.googleiab;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases the user owns, as IabHelper's inventory query found them (verified ones only).
 */
public class Inventory
{
	
	private final List<Purchase> purchases = new ArrayList<>();
	
	void addPurchase(Purchase purchase)
	{
		this.purchases.add(purchase);
	}
	
	/**
	 * @return All owned purchases.
	 */
	public List<Purchase> getAllPurchases()
	{
		return new ArrayList<>(this.purchases);
	}
}
