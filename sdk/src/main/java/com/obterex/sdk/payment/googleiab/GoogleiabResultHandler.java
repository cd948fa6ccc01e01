package com.obterex.sdk.payment.googleiab;

import com.obterex.sdk.ObterexError;

import java.util.List;

import org.json.JSONArray;

/**
 * Receives ObterexGoogleiabHelper's results (set with ObterexGoogleiabHelper.setResultHandler).
 * Every callback is an empty no-op, so a game overrides only the events it needs.
 */
public class GoogleiabResultHandler
{
	
	/**
	 * The helper started: billing is set up and the products' details are loaded.
	 * @param productsInfo The products' details, one JSON object each.
	 */
	public void onInitializeSuccess(JSONArray productsInfo) {}
	
	/**
	 * The helper failed to start.
	 * @param error Error information.
	 */
	public void onInitializeFailed(ObterexError error) {}
	
	/**
	 * A purchase was verified by the payment server and consumed.
	 * @param sku          The product id.
	 * @param throughCargo The game's data passed through the purchase.
	 */
	public void onPurchaseSuccess(String sku, String throughCargo) {}
	
	/**
	 * A purchase failed, was refused or could not be consumed.
	 * @param error Error information.
	 */
	public void onPurchaseFailed(ObterexError error) {}
	
	/**
	 * Verified purchases from earlier sessions were found on start; the helper sends them to the
	 * payment server and consumes them.
	 * @param purchases The unfinished purchases.
	 */
	public void onHasUnfinishedPurchases(List<Purchase> purchases) {}
}
