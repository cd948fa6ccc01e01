/*
 * Runs Google Play in-app billing: a JSON config supplies the public key, payment app id, server
 * URL and product ids, and an IabHelper built at start talks to the billing service. The fields
 * iabHelper and helperStarted are shared by every step: startHelper sets them and onDestroy clears
 * them, and buy, consume and the inventory query all go through that one IabHelper. Every outcome
 * reaches the game through the private fan-out delegate, including outcomes for purchases found
 * unfinished at start. The activity's onActivityResult has to be forwarded here so the purchase
 * listener can run.
 */
package com.obterex.sdk.payment.googleiab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.internal.ObterexJsonRequest;
import com.obterex.sdk.payment.BasePaymentHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initialize only reads config. startHelper binds billing and loads product details; a buy
 * starts the helper when it is not started. A purchase then goes through buy, server verification,
 * consume and the delegate. Each result goes to whichever of the Delegate (setDelegate) and the
 * GoogleiabResultHandler (setResultHandler) is set.
 */
public class ObterexGoogleiabHelper extends BasePaymentHelper
{
	
	private final static String LOG_TAG = ObterexGoogleiabHelper.class.getSimpleName();
	
	/**
	 * Request code for launchPurchaseFlow. onActivityResult hands the code the activity gets back
	 * to handleActivityResult.
	 */
	private static final int RC_REQUEST = 10001;
	
	/**
	 * Billing API version and product type passed to getSkuDetails; "inapp" asks for one-time
	 * products rather than subscriptions.
	 */
	private static final int API_VERSION = 3;
	
	private static final String PRODUCT_TYPE = "inapp";
	
	private static final ObterexGoogleiabHelper instance = new ObterexGoogleiabHelper();
	
	public static ObterexGoogleiabHelper getInstance()
	{
		return instance;
	}
	
	private String base64EncodedPublicKey;
	private String paymentAppId;
	private String paymentServerUrl;
	private JSONArray productIds;
	
	/**
	 * May be null, in which case only the result handler, if set, receives results.
	 */
	private Delegate gameDelegate;
	
	private GoogleiabResultHandler resultHandler;
	
	/**
	 * Hands each result to whichever of the game's delegate and result handler is set.
	 */
	private final Delegate delegate = new Delegate()
	{
		@Override
		public void onInitializeSuccess(JSONArray productsInfo)
		{
			if (gameDelegate != null) gameDelegate.onInitializeSuccess(productsInfo);
			if (resultHandler != null) resultHandler.onInitializeSuccess(productsInfo);
		}
		
		@Override
		public void onInitializeError(ObterexError error)
		{
			if (gameDelegate != null) gameDelegate.onInitializeError(error);
			if (resultHandler != null) resultHandler.onInitializeFailed(error);
		}
		
		@Override
		public void onPurchaseSuccess(String productId, String throughCargo)
		{
			if (gameDelegate != null) gameDelegate.onPurchaseSuccess(productId, throughCargo);
			if (resultHandler != null) resultHandler.onPurchaseSuccess(productId, throughCargo);
		}
		
		@Override
		public void onPurchaseError(ObterexError error)
		{
			if (gameDelegate != null) gameDelegate.onPurchaseError(error);
			if (resultHandler != null) resultHandler.onPurchaseFailed(error);
		}
	};
	
	/**
	 * Set only after setup succeeded and product details loaded. canMakePurchases reports it, buy
	 * starts the helper while it is false, and onDestroy resets it.
	 */
	private boolean helperStarted;
	
	/**
	 * Null before the first startHelper and after onDestroy. Each startHelper call builds a new
	 * instance and stores it here.
	 */
	private IabHelper iabHelper;
	
	@Override
	public void initialize(JSONObject config) throws Exception
	{
		// A repeat call returns without rereading the config. A missing key throws JSONException
		// and leaves helperInitialized false.
		if (isHelperInitialized())
		{
			return;
		}
		
		this.base64EncodedPublicKey = config.getString("base64_encoded_public_key");
		this.paymentAppId = config.getString("payment_app_id");
		this.paymentServerUrl = config.getString("payment_server_url");
		// Product ids as a JSON array of strings, later copied into the ITEM_ID_LIST for
		// getSkuDetails.
		this.productIds = config.getJSONArray("products");
		
		this.helperConfig = config;
		this.helperInitialized = true;
	}
	
	@Override
	public boolean canMakePurchases()
	{
		// Stays false after initialize alone; it turns true only after startHelper's setup
		// succeeds.
		return this.helperStarted;
	}
	
	public void setDelegate(Delegate delegate)
	{
		this.gameDelegate = delegate;
	}
	
	/**
	 * Set the handler that gets the results beside the delegate.
	 * @param resultHandler The result handler.
	 */
	public void setResultHandler(GoogleiabResultHandler resultHandler)
	{
		this.resultHandler = resultHandler;
	}
	
	/**
	 * Remove the result handler.
	 */
	public void clearResultHandler()
	{
		this.resultHandler = null;
	}
	
	public void startHelper()
	{
		startHelper(null);
	}
	
	/**
	 * @param onSetupFinished Run once setup finished, whatever its result; may be null.
	 */
	private void startHelper(final Runnable onSetupFinished)
	{
		final Activity currentActivity = ContextUtils.getCurrentActivity();
		
		// A fresh IabHelper is built on every call and replaces any earlier one in iabHelper.
		this.iabHelper = new IabHelper(currentActivity, this.base64EncodedPublicKey);
		this.iabHelper.enableDebugLogging(true);
		
		this.iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					// Product details must load as well: a successful setup with a null product
					// list still ends in InitGoogleIabFailed and leaves helperStarted false.
					JSONArray productsInfo = getProductsInfo();
					if (productsInfo == null)
					{
						Log.e(LOG_TAG, "Could not retrieve products info, failed to start helper");
						delegate.onInitializeError(ObterexError.InitGoogleIabFailed);
					}
					else
					{
						// Set before the success callback, so a delegate that calls buy from
						// onInitializeSuccess goes straight to the purchase flow.
						helperStarted = true;
						Log.i(LOG_TAG, "Helper started");
						delegate.onInitializeSuccess(getProductsInfo());
						// Inventory is checked right after start, so purchases still owned from
						// earlier are verified and consumed now.
						checkOngoingPurchases();
					}
				}
				else
				{
					Log.e(LOG_TAG, "Failed to start helper");
					delegate.onInitializeError(ObterexError.InitGoogleIabFailed);
				}
				// Runs after the delegate callbacks on both paths, so buy's follow-up sees the
				// final value of helperStarted.
				if (onSetupFinished != null)
				{
					onSetupFinished.run();
				}
			}
		});
	}
	
	/**
	 * Returns null on a non-OK response code or on any exception, including a non-string entry in
	 * productIds. Callers treat null as failure.
	 */
	private JSONArray getProductsInfo()
	{
		try
		{
			ArrayList<String> ids = new ArrayList<>();
			for (int i = 0; i < productIds.length(); i++)
			{
				ids.add(productIds.getString(i));
			}
			
			Activity currentActivity = ContextUtils.getCurrentActivity();
			String packageName = DeviceUtils.getPackageName(currentActivity);
			
			Bundle productIdsBundle = new Bundle();
			productIdsBundle.putStringArrayList("ITEM_ID_LIST", ids);
			// Queries the billing service synchronously through IabHelper's mService, using the
			// product id list.
			Bundle productDetails = this.iabHelper.mService.getSkuDetails(API_VERSION, packageName, PRODUCT_TYPE,
					productIdsBundle);
			
			if (productDetails.getInt("RESPONSE_CODE") != IabHelper.BILLING_RESPONSE_RESULT_OK)
			{
				return null;
			}
			
			// DETAILS_LIST holds one JSON string per product, and its toString joins them. Two
			// products give "[{...}, {...}]", which parses as a two-element JSON array.
			return new JSONArray(productDetails.get("DETAILS_LIST").toString());
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	private void checkOngoingPurchases()
	{
		try
		{
			// flagEndAsync clears IabHelper's in-progress flag, so the async query is not refused
			// because of an earlier call still marked as running.
			this.iabHelper.flagEndAsync();
			this.iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener()
			{
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
					if (result.isSuccess())
					{
						List<Purchase> purchases = inventory.getAllPurchases();
						// The result handler gets the whole list first. Each purchase is then
						// verified and consumed on its own and reports success or error through
						// the delegate separately.
						if (purchases.size() > 0)
						{
							Log.i(LOG_TAG, "Unfinished purchase found, try to consume");
							if (resultHandler != null)
							{
								resultHandler.onHasUnfinishedPurchases(purchases);
							}
							for (Purchase purchase : purchases)
							{
								sendRequest(purchase);
							}
						}
						else
						{
							Log.i(LOG_TAG, "Cool, no unfinished purchase found");
						}
					}
				}
			});
		}
		catch (Exception e)
		{}
	}
	
	public void buy(final String productId, final String throughCargo)
	{
		// On the Unity bridge FunPayment4Unity3d nothing calls startHelper(): a buy while the helper
		// is not started starts it and buys once its setup succeeded; a failed setup ends in a
		// purchase error.
		if (!this.helperStarted)
		{
			startHelper(new Runnable()
			{
				@Override
				public void run()
				{
					if (helperStarted) buy(productId, throughCargo);
					else delegate.onPurchaseError(ObterexError.GoogleIabFailedToBuy);
				}
			});
			return;
		}
		
		Activity currentActivity = ContextUtils.getCurrentActivity();
		
		try
		{
			IabHelper.OnIabPurchaseFinishedListener onPurchaseListener = new IabHelper.OnIabPurchaseFinishedListener()
			{
				@Override
				public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
					// Success is not reported here: the purchase goes to server verification, and
					// success is reported only after the consume.
					if (result.isSuccess())
					{
						sendRequest(purchase);
					}
					else
					{
						delegate.onPurchaseError(ObterexError.GoogleIabFailedToBuy);
					}
				}
			};

			// Same in-progress reset as in checkOngoingPurchases, so a flag left by an earlier
			// async call does not block this purchase.
			this.iabHelper.flagEndAsync();
			// throughCargo travels as the developer payload and comes back from
			// getDeveloperPayload in sendRequest and consumePurchase.
			this.iabHelper.launchPurchaseFlow(currentActivity, productId, RC_REQUEST, onPurchaseListener, throughCargo);
		}
		catch (Exception e)
		{
			// Any exception while launching the flow is reported as GoogleIabFailedToBuy.
			this.delegate.onPurchaseError(ObterexError.GoogleIabFailedToBuy);
		}
	}
	
	/**
	 * Posts the purchase's signature and signed data to the payment server. Only a response with
	 * status 1 and a data object leads to the consume. Every other outcome reports
	 * GoogleIabFailedToConsume and leaves the purchase unconsumed, so the next start's inventory
	 * check sends it again.
	 */
	private void sendRequest(final Purchase purchase)
	{
		String productId = purchase.getSku();
		String signature = purchase.getSignature();
		String signedData = purchase.getOriginalJson();
		String throughCargo = purchase.getDeveloperPayload();
		
		HashMap<String, String> parameters = new HashMap<>();
		parameters.put("appid", this.paymentAppId);
		parameters.put("uid", ContextUtils.getCurrentUser().getFpid());
		// Each request covers exactly one purchase, so amount is the fixed string "1".
		parameters.put("amount", "1");
		parameters.put("product_id", productId);
		parameters.put("signature", signature);
		parameters.put("signed_data", signedData);
		parameters.put("through_cargo", throughCargo);

		RequestQueue requestQueue = ContextUtils.getRequestQueue();
		ObterexJsonRequest request = new ObterexJsonRequest(
				this.paymentServerUrl,
				parameters,
				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						try
						{
							int status = response.getInt("status");
							// Example: {"status":1,"data":{...}} goes on to consume. Status 0, or
							// status 1 without a data object (which throws JSONException), ends in
							// a purchase error.
							if (status == 1)
							{
								JSONObject purchaseData = response.getJSONObject("data");
								consumePurchase(purchase, purchaseData);
								Log.i(LOG_TAG, "Request sent, try to consume purchase");
							}
							else
							{
								delegate.onPurchaseError(ObterexError.GoogleIabFailedToConsume);
								Log.e(LOG_TAG, "Failed to send request");
							}
						}
						catch (JSONException e)
						{
							delegate.onPurchaseError(ObterexError.GoogleIabFailedToConsume);
							Log.e(LOG_TAG, "Failed to send request");
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						delegate.onPurchaseError(ObterexError.GoogleIabFailedToConsume);
						Log.e(LOG_TAG, "Failed to send request");
					}
				});
		
		requestQueue.add(request);
	}
	
	/**
	 * purchaseData is the server's data object. It is passed to logPayment only after Google
	 * confirms the consume.
	 */
	private void consumePurchase(final Purchase purchase, final JSONObject purchaseData)
	{
		try
		{
			this.iabHelper.flagEndAsync();
			this.iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener()
			{
				public void onConsumeFinished(Purchase purchase, IabResult result) {
					if (result.isSuccess())
					{
						String productId = purchase.getSku();
						String throughCargo = purchase.getDeveloperPayload();

						// The payment is logged with the order id and the server's data before the
						// delegate hears of the success.
						ObterexSdk.logPayment(
								purchase.getSku(),
								purchase.getOrderId(),
								purchase.getDeveloperPayload(),
								purchaseData
						);
						delegate.onPurchaseSuccess(productId, throughCargo);
						Log.i(LOG_TAG, "Purchase consumed");
					}
					else
					{
						delegate.onPurchaseError(ObterexError.GoogleIabFailedToConsume);
						Log.e(LOG_TAG, "Failed to consume purchase");
					}
				}
			});
		}
		catch (Exception e)
		{
			// An exception from consumeAsync is reported the same way as a failed consume.
			this.delegate.onPurchaseError(ObterexError.GoogleIabFailedToConsume);
			Log.e(LOG_TAG, "Failed to consume purchase");
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Before startHelper or after onDestroy there is no IabHelper, and the activity result is
		// dropped.
		if (this.iabHelper != null)
		{
			this.iabHelper.handleActivityResult(requestCode,
					resultCode, data);
		}
	}
	
	@Override
	public void onDestroy()
	{
		if (iabHelper != null)
		{
			// Clearing helperStarted makes the next buy start a fresh helper. The config, the
			// delegate and the result handler are kept.
			this.helperStarted = false;
			this.iabHelper.dispose();
			this.iabHelper = null;
		}
	}

	/**
	 * Results delivered to the game: productsInfo is the parsed DETAILS_LIST array, and
	 * throughCargo is the payload that was passed to buy.
	 */
	public interface Delegate
	{
		void onInitializeSuccess(JSONArray productsInfo);
		void onInitializeError(ObterexError error);
		void onPurchaseSuccess(String productId, String throughCargo);
		void onPurchaseError(ObterexError error);
	}
}
