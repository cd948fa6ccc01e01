package com.obterex.sdk.payment.googleiab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Google Play in-app billing (API version 3) for in-app products: binds the billing service,
 * queries owned purchases, launches purchase flows and consumes purchases. Purchase data counts
 * only when its signature verifies against the game's base64 public key (RSA, SHA1withRSA); a
 * purchase that fails the check is refused. One operation runs at a time; flagEndAsync ends it.
 */
public class IabHelper
{
	
	private static final String LOG_TAG = IabHelper.class.getSimpleName();
	
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	
	/** The billing response code of success. */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	/** The billing response code of an error. */
	private static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	/** The billing service could not be bound. */
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/** The billing service failed to answer. */
	private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	/** The purchase data's signature did not verify against the public key. */
	private static final int IABHELPER_VERIFICATION_FAILED = -1003;
	/** The purchase flow's result could not be read. */
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	
	private final Context context;
	private final String base64PublicKey;
	private boolean debugLogging;
	
	private ServiceConnection serviceConnection;
	
	/**
	 * The bound billing service, or null before setup connects it and after dispose.
	 */
	public IInAppBillingService mService;
	
	private String asyncOperation;
	
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;
	
	/**
	 * @param ctx             The context to bind the billing service with.
	 * @param base64PublicKey The game's public key (base64 X.509), which purchases must verify
	 *                        against.
	 */
	public IabHelper(Context ctx, String base64PublicKey)
	{
		this.context = ctx.getApplicationContext();
		this.base64PublicKey = base64PublicKey;
	}
	
	/**
	 * @param enable Whether to log each step.
	 */
	public void enableDebugLogging(boolean enable)
	{
		this.debugLogging = enable;
	}
	
	/**
	 * Bind the billing service and check that it supports in-app products. The listener learns the
	 * result once the service is connected, or at once when it cannot be bound.
	 * @param listener Told when setup finished.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		this.serviceConnection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				mService = IInAppBillingService.Stub.asInterface(service);
				if (mService == null)
				{
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Billing service unavailable"));
					return;
				}
				try
				{
					int response = mService.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
					logDebug("Billing supported: " + response);
					listener.onIabSetupFinished(new IabResult(response, "Billing setup"));
				}
				catch (Exception e)
				{
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, e.toString()));
				}
			}
			
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
			}
		};
		
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		if (!this.context.bindService(serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE))
		{
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable"));
		}
	}
	
	/**
	 * End the operation in progress, so that another may start.
	 */
	public void flagEndAsync()
	{
		this.asyncOperation = null;
	}
	
	private void flagStartAsync(String operation)
	{
		if (this.asyncOperation != null)
		{
			throw new IllegalStateException("Can't start " + operation + ": " + this.asyncOperation + " in progress");
		}
		this.asyncOperation = operation;
	}
	
	/**
	 * Query the purchases the user owns. Those whose signature fails the check are left out.
	 * @param listener Told the result and the inventory (null on failure).
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		flagStartAsync("query inventory");
		try
		{
			Bundle owned = this.mService.getPurchases(API_VERSION, this.context.getPackageName(), ITEM_TYPE_INAPP, null);
			int response = owned.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				flagEndAsync();
				listener.onQueryInventoryFinished(new IabResult(response, "Query inventory"), null);
				return;
			}
			
			List<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			List<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			Inventory inventory = new Inventory();
			for (int i = 0; i < dataList.size(); i++)
			{
				Purchase purchase = new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i));
				if (verifyPurchase(purchase))
				{
					inventory.addPurchase(purchase);
				}
				else
				{
					Log.w(LOG_TAG, "Owned purchase refused, signature check failed: " + purchase);
				}
			}
			flagEndAsync();
			listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory"), inventory);
		}
		catch (Exception e)
		{
			flagEndAsync();
			listener.onQueryInventoryFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, e.toString()), null);
		}
	}
	
	/**
	 * Ask the billing service to buy an in-app product and start its purchase screen. The result
	 * comes back through the activity result, which must reach handleActivityResult.
	 * @param act         The activity that starts the purchase screen.
	 * @param sku         The product id.
	 * @param requestCode The request code of the activity result.
	 * @param listener    Told the purchase's result.
	 * @param extraData   The developer payload, returned with the purchase.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData)
	{
		flagStartAsync("launch purchase flow");
		try
		{
			Bundle buyIntent = this.mService.getBuyIntent(API_VERSION, this.context.getPackageName(), sku,
					ITEM_TYPE_INAPP, extraData);
			int response = buyIntent.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				flagEndAsync();
				logDebug("Purchase of " + sku + " not started: " + response);
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
				return;
			}
			
			PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
			this.purchaseRequestCode = requestCode;
			this.purchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (Exception e)
		{
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, e.toString()), null);
		}
	}
	
	/**
	 * Finish the purchase flow with its activity result: the purchase counts only when the screen
	 * answered OK and the purchase data's signature verifies.
	 * @param requestCode The activity result's request code.
	 * @param resultCode  The activity result's result code.
	 * @param data        The activity result's data.
	 * @return True if the result was the purchase flow's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != this.purchaseRequestCode || this.purchaseListener == null)
		{
			return false;
		}
		OnIabPurchaseFinishedListener listener = this.purchaseListener;
		this.purchaseListener = null;
		flagEndAsync();
		
		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR
				: data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ERROR);
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK)
		{
			logDebug("Purchase not bought: " + resultCode + ", " + response);
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase not bought"), null);
			return true;
		}
		
		Purchase purchase;
		try
		{
			purchase = new Purchase(ITEM_TYPE_INAPP, data.getStringExtra("INAPP_PURCHASE_DATA"),
					data.getStringExtra("INAPP_DATA_SIGNATURE"));
		}
		catch (Exception e)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, e.toString()), null);
			return true;
		}
		if (!verifyPurchase(purchase))
		{
			Log.w(LOG_TAG, "Purchase refused, signature check failed: " + purchase);
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
					"Signature verification failed"), purchase);
			return true;
		}
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase"), purchase);
		return true;
	}
	
	/**
	 * Consume a purchase, so that its product can be bought again.
	 * @param purchase The purchase.
	 * @param listener Told the purchase and the result.
	 */
	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		flagStartAsync("consume");
		IabResult result;
		try
		{
			int response = this.mService.consumePurchase(API_VERSION, this.context.getPackageName(), purchase.getToken());
			result = new IabResult(response, "Consume " + purchase.getSku());
		}
		catch (Exception e)
		{
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, e.toString());
		}
		flagEndAsync();
		listener.onConsumeFinished(purchase, result);
	}
	
	/**
	 * Unbind the billing service. The helper is of no use afterwards.
	 */
	public void dispose()
	{
		if (this.serviceConnection != null)
		{
			this.context.unbindService(this.serviceConnection);
			this.serviceConnection = null;
		}
		this.mService = null;
		this.purchaseListener = null;
	}
	
	/**
	 * Whether the purchase data's signature verifies against the public key.
	 */
	private boolean verifyPurchase(Purchase purchase)
	{
		try
		{
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(this.base64PublicKey, Base64.DEFAULT)));
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(key);
			check.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
			return check.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
		}
		catch (Exception e)
		{
			Log.w(LOG_TAG, "Signature check failed: " + e);
			return false;
		}
	}
	
	private void logDebug(String message)
	{
		if (this.debugLogging)
		{
			Log.d(LOG_TAG, message);
		}
	}
	
	/**
	 * Told when setup finished.
	 */
	public interface OnIabSetupFinishedListener
	{
		/**
		 * @param result The setup's result.
		 */
		void onIabSetupFinished(IabResult result);
	}
	
	/**
	 * Told when the inventory query finished.
	 */
	public interface QueryInventoryFinishedListener
	{
		/**
		 * @param result    The query's result.
		 * @param inventory The owned, verified purchases, or null on failure.
		 */
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}
	
	/**
	 * Told when a purchase flow finished.
	 */
	public interface OnIabPurchaseFinishedListener
	{
		/**
		 * @param result   The purchase's result.
		 * @param purchase The purchase, or null when there is none.
		 */
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}
	
	/**
	 * Told when a consume finished.
	 */
	public interface OnConsumeFinishedListener
	{
		/**
		 * @param purchase The purchase.
		 * @param result   The consume's result.
		 */
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
}
