package com.obterex.sdk.payment.googleiab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON purchase data and the signature of that
 * data.
 */
public class Purchase
{
	
	private final String itemType;
	private final String originalJson;
	private final String signature;
	private final String orderId;
	private final String sku;
	private final String developerPayload;
	private final String token;
	
	/**
	 * @param itemType  The item type, e.g. "inapp".
	 * @param json      The purchase data (JSON) as the billing service sent it.
	 * @param signature The signature of the purchase data.
	 * @throws JSONException when the purchase data is not a JSON object.
	 */
	public Purchase(String itemType, String json, String signature) throws JSONException
	{
		this.itemType = itemType;
		this.originalJson = json;
		this.signature = signature;
		
		JSONObject data = new JSONObject(json);
		this.orderId = data.optString("orderId");
		this.sku = data.optString("productId");
		this.developerPayload = data.optString("developerPayload");
		this.token = data.optString("purchaseToken");
	}
	
	/**
	 * @return The product id.
	 */
	public String getSku()
	{
		return this.sku;
	}
	
	/**
	 * @return The order id.
	 */
	public String getOrderId()
	{
		return this.orderId;
	}
	
	/**
	 * @return The developer payload given when the purchase was launched.
	 */
	public String getDeveloperPayload()
	{
		return this.developerPayload;
	}
	
	/**
	 * @return The signature of the purchase data.
	 */
	public String getSignature()
	{
		return this.signature;
	}
	
	/**
	 * @return The purchase data (JSON) as the billing service sent it.
	 */
	public String getOriginalJson()
	{
		return this.originalJson;
	}
	
	/**
	 * @return The purchase token, which consuming the purchase needs.
	 */
	public String getToken()
	{
		return this.token;
	}
	
	@Override
	public String toString()
	{
		return "Purchase(type:" + this.itemType + "): " + this.originalJson;
	}
}
